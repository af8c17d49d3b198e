package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A network's banner: loads through Loadable, exposes its view once filled and reports display
 * events to showListener. A network that reports its own impressions sets networkImpressionAware.
 */
interface BannerAdapter : Loadable, Embeddable {
    override var view: View?
    var networkImpressionAware: Boolean
    var showListener: AdapterShowListener?
}
