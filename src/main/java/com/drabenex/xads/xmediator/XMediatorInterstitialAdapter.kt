/*
 * Adapts a mediated interstitial to the FullscreenAdAdapter contract, putting prebidding in front
 * of each load. load clears any earlier ad and requests bids. The bid callback creates a fresh
 * interstitial, reports a PREBID event, passes the usable bids on and starts the load. The inner
 * listener turns the interstitial's callbacks into ad space events carrying the waterfall report.
 * Callbacks that end the ad's life call clear. The state shared across calls is the current
 * interstitial and the CPM properties saved at load for the impression event.
 */
package com.drabenex.xads.xmediator

import android.app.Activity
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdSpaceEventType.CLICK
import com.drabenex.ads.core.space.domain.AdSpaceEventType.CLOSED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.COMPLETED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.FAILED_LOAD
import com.drabenex.ads.core.space.domain.AdSpaceEventType.FAILED_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.IMPRESSION
import com.drabenex.ads.core.space.domain.AdSpaceEventType.LOADED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.PREBID
import com.drabenex.ads.core.space.domain.AdSpaceEventType.SHOW
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.xads.xmediator.tracking.toCustomTrackingProperties
import com.drabenex.xmediator.core.delivery.InterstitialFactory
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.interstitial.PrebidResponse
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialPresentError
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener

class XMediatorInterstitialAdapter(
    adConfig: AdAdapterConfiguration,
    private val fullscreenPrebidService: PrebidService,
    tracker: Tracker,
    isDebug: Boolean = false
) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

    /**
     * Null before the bid callback runs and after any clear; status, show and the waterfall lookup
     * all treat null as having no ad.
     */
    private var interstitial: Interstitial? = null
    /**
     * Set in the bid callback and read only by onOpened for the impression event; clear resets it
     * to empty.
     */
    private var bidsExtraProperties: CustomTrackingProperties =
        CustomTrackingProperties.emptyTrackingProperties

    /**
     * Falls back to empty properties when there is no interstitial or no report, so callers can
     * always append the result.
     */
    private fun getWaterfallProperties(): CustomTrackingProperties =
        interstitial?.waterfallReport?.toCustomTrackingProperties()
            ?: CustomTrackingProperties.emptyTrackingProperties

    override fun status(): AdStatus {
        return if (interstitial?.isReady == true) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE
    }

    override fun load(activity: Activity) {
        // Destroys any earlier interstitial before bidding, so its listener cannot send events
        // into this load.
        clear()
        val prebidConfiguration = PrebidConfiguration(adConfig.extras, isDebug)
        // The interstitial is only created inside this callback, so until bids return, status
        // stays UNAVAILABLE and show does nothing.
        fullscreenPrebidService.getBids(prebidConfiguration) { prebidResults: PrebidResults ->
            interstitial = InterstitialFactory.create(
                activity = activity,
                placementId = adConfig.id,
                testMode = isDebug
            )
            interstitial?.listener = AdapterInterstitialListener()
            val prebidProperties = PrebidStatsFactory().buildPrebidProperties(prebidResults)
            notify(
                AdSpaceEvent(
                    PREBID,
                    adConfig,
                    CustomTrackingProperties.from(prebidProperties)
                )
            )
            // Only successful bids with a cpm and a known prebidder are forwarded to the mediator
            val prebidResponses = prebidResults.bids
                .filterIsInstance<SuccessBid>()
                .mapNotNull { bid ->
                    bid.cpm
                        ?.toFloat()
                        ?.let { cpm ->
                            prebidderIdMap[bid.prebidderId]
                                ?.let { prebidderId -> PrebidResponse(prebidderId, cpm, bid.bidDictionary) }
                        }
                }
            this.bidsExtraProperties =
                CustomTrackingProperties.from(PrebidStatsFactory().buildPrebidCpmProperties(prebidResults))
            // For example, a SuccessBid with cpm 2.0 and a prebidderId found in prebidderIdMap,
            // plus a SuccessBid with a null cpm, give one PrebidResponse with cpm 2.0f.
            this.interstitial?.load(prebidResponses)
        }
    }

    /**
     * Every event type gets the same waterfall properties.
     */
    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        getWaterfallProperties()

    override fun show(activity: Activity) {
        // With no interstitial the call is skipped and no event is emitted.
        interstitial?.present()
    }

    override fun dispose() {
        clear()
    }

    override fun clear() {
        // Destroys the ad before detaching the listener and dropping the reference.
        interstitial?.destroy()
        interstitial?.listener = null
        interstitial = null
        this.bidsExtraProperties = CustomTrackingProperties.emptyTrackingProperties
    }

    private fun errorProperty(error: InterstitialLoadError) =
        CustomTrackingProperties.from(XMediatorErrorMapper.getErrorDescriptionProperty(error))

    /**
     * An inner class, so its callbacks can reach the adapter's notify, clear and current state.
     */
    inner class AdapterInterstitialListener : InterstitialListener {

        override fun onClicked() {
            notify(adEvent(CLICK).append(getWaterfallProperties()))
        }

        override fun onClosed() {
            // Read before clear, because clear nulls the interstitial, and afterwards the lookup
            // would return empty properties.
            val properties = getWaterfallProperties()
            clear()
            notify(adEvent(CLOSED).append(properties))
            // CLOSED and COMPLETED carry the same snapshot taken before clearing.
            notify(adEvent(COMPLETED).append(properties))
        }

        override fun onFailedToLoad(interstitialLoadError: InterstitialLoadError) {
            val properties = getWaterfallProperties()
            clear()
            // The error is mapped by type: NoFill adds "error" to "no_fill", RequestFailed adds
            // "request_failed", and any other type adds "unknown_error".
            notify(adEvent(FAILED_LOAD).append(properties).append(errorProperty(interstitialLoadError)))
        }

        override fun onFailedToPresent(interstitialPresentError: InterstitialPresentError) {
            val properties = getWaterfallProperties()
            clear()
            notify(adEvent(FAILED_SHOW).append(properties))
        }

        override fun onLoaded() {
            notify(adEvent(LOADED).append(getWaterfallProperties()))
        }

        override fun onOpened() {
            notify(adEvent(SHOW).append(getWaterfallProperties()))
            // Only IMPRESSION adds the bid CPM properties saved at load; SHOW carries the
            // waterfall properties alone.
            val extendedProperties = getWaterfallProperties().plus(bidsExtraProperties)
            notify(adEvent(IMPRESSION).append(extendedProperties))
        }
    }

}
