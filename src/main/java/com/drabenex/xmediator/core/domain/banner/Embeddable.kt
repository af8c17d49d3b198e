package com.drabenex.xmediator.core.domain.banner

import android.view.View

/**
 * Something with a view to put into the banner's layout; the view may be null until it has loaded.
 */
interface Embeddable {
    val view: View?
}
