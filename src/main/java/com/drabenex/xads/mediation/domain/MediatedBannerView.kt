/*
 * A mediated banner's Android view plus pause, resume and destroy hooks for its host.
 */
package com.drabenex.xads.mediation.domain

import android.view.View

interface MediatedBannerView {
    val view: View
    fun onPause()
    fun onResume()
    fun onDestroy()
}
