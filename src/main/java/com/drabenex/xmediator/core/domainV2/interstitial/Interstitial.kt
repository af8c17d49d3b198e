/*
 * Binds the Fullscreen flow to interstitial adapters by passing the ad unit id, waterfall
 * resolver, dispatchers and the fixed name "InterstitialV2" to the base class. A single listener
 * instance is both returned to the base and registered on the adapter as its present listener.
 */
package com.drabenex.xmediator.core.domainV2.interstitial

import com.drabenex.xmediator.core.domain.interstitial.listeners.PresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domainV2.fullscreen.Fullscreen
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class Interstitial(
    adunitId: String,
    resolveWaterfall: ResolveWaterfall,
    dispatchers: CoroutineDispatchers
) : Fullscreen(adunitId, resolveWaterfall, dispatchers, "InterstitialV2") {

    private val adapterListener = InterstitialAdapterListener()

    override fun getFullscreenAdapterListener(): FullscreenAdapterListener = adapterListener

    /**
     * Narrows Loadable to InterstitialAdapter for the matching setAdapter overload; any other
     * Loadable type throws ClassCastException.
     */
    override fun setAdapter(loadable: Loadable) {
        setAdapter(loadable as InterstitialAdapter)
    }

    override fun setAdapterListener() {
        adapter?.setPresentListener(adapterListener as PresentListener)
    }

    private inner class InterstitialAdapterListener : FullscreenAdapterListener()
}
