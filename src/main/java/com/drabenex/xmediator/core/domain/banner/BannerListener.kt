/*
 * Listener for a banner's events. The impression hooks and onDismissed do nothing by default, so
 * implementers override only what they need.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.core.listeners.LoadListener
import com.drabenex.xmediator.core.domain.core.listeners.ShowListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

interface BannerListener : LoadListener, ShowListener {

    fun onImpression(waterfallResult: WaterfallResult) {}

    fun onNetworkImpression(waterfallResult: WaterfallResult) {}

    override fun onDismissed() = Unit
}
