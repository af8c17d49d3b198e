/*
 * Wraps an XMediator Interstitial in the fullscreen network adapter contract. load creates and
 * loads the interstitial on the main scope, show presents it and clear destroys it. A private
 * listener turns the interstitial's callbacks into NetworkAdapterEvent values sent through notify.
 * The waterfall result of the latest load attempt is cached and added to the tracking properties
 * until clear resets it. status reads the interstitial's current state on each call instead of
 * keeping its own flag.
 */
package com.drabenex.xads.xmediator.fullscreen.v2

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdStatus.AVAILABLE
import com.drabenex.ads.core.space.domain.AdStatus.UNAVAILABLE
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.CLICK
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.CLOSED
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.COMPLETED
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.FAILED_LOAD
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.FAILED_SHOW
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.IMPRESSION
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.LOADED
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.SHOW
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidResponse
import com.drabenex.xads.xmediator.getDynamicDeviceProperties
import com.drabenex.xads.xmediator.refreshProperties
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class XMediatorInterstitialAdapterV2 : FullscreenNetworkAdapter<List<PrebidResponse>> {

    /**
     * Null before the first load finishes and after clear, so show and status treat those periods
     * as having no ad.
     */
    private var interstitial: Interstitial? = null
    private val coroutineScope = MainScope()

    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties) -> Unit)? = null
    /**
     * Holds the waterfall properties of the latest load attempt; tracking for later events such as
     * click or show reuses them.
     */
    private var cachedWaterfallProperties: CustomTrackingProperties =
        CustomTrackingProperties.emptyTrackingProperties

    /**
     * Returns AVAILABLE only when an interstitial exists and its state is LoadedState; a null
     * interstitial or any other state gives UNAVAILABLE.
     */
    override fun status(): AdStatus =
        if (interstitial?.currentState is LoadedState) {
            AVAILABLE
        } else {
            UNAVAILABLE
        }

    override fun load(
        context: Context,
        isDebug: Boolean,
        adConfig: AdAdapterConfiguration,
        requestBids: suspend () -> List<PrebidResponse>?
    ) {
        // load returns at once; the interstitial is only assigned after refreshProperties and
        // requestBids complete, so show() before then does nothing. The interstitial runs its own
        // bidding; the requested bids reach the tracking through the wrapper.
        coroutineScope.launch {
            refreshProperties()
            requestBids()
            // The cast needs an Activity; any other Context throws ClassCastException inside the
            // coroutine.
            interstitial =
                Interstitial.create(
                    context as Activity,
                    adConfig.id,
                    isDebug
                )
            // The listener is attached before load() so that the load callbacks reach it.
            interstitial?.listener = listener
            interstitial?.load()
        }
    }

    override fun show(activity: Activity) {
        interstitial?.show(activity)
    }

    /**
     * The cache is reset first, so a later getExtraTrackingProperties returns only the device
     * properties.
     */
    override fun clear() {
        cachedWaterfallProperties = CustomTrackingProperties.emptyTrackingProperties
        interstitial?.destroy()
        interstitial?.listener = null
        interstitial = null
    }

    /**
     * Adds the cached waterfall properties to the device properties for the given event type.
     */
    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        cachedWaterfallProperties + adSpaceEventType.getDynamicDeviceProperties()

    private val listener = object : InterstitialListener {
        override fun onLoaded(waterfallResult: WaterfallResult) {
            // The cache is set before LOADED is sent, so a handler that reads the tracking
            // properties sees the new waterfall.
            coroutineScope.launch {
                cachedWaterfallProperties = waterfallResult.mapWaterfallProperties()
                notify(LOADED)
            }
        }

        override fun onFailedToLoad(loadError: LoadError) {
            coroutineScope.launch {
                // Only a NoFill error carries a waterfall result; every other LoadError passes
                // null to mapWaterfallProperties.
                cachedWaterfallProperties = (loadError as? LoadError.NoFill)?.waterfallResult.mapWaterfallProperties()
                notify(FAILED_LOAD, loadError.loadErrorProperty())
            }
        }

        override fun onClicked() {
            notify(CLICK)
        }

        // Showing the ad counts as the impression, so SHOW and IMPRESSION are sent together in
        // that order.
        override fun onShowed() {
            notify(SHOW)
            notify(IMPRESSION)
        }

        // Dismissal is the only end signal handled here, so COMPLETED always follows CLOSED.
        override fun onDismissed() {
            notify(CLOSED)
            notify(COMPLETED)
        }

        override fun onFailedToShow(
            interstitialPresentError: ShowError
        ) {
            // The failure properties combine the cached waterfall of the load with the show error.
            notify(
                FAILED_SHOW, properties = presentErrorProperty(
                    cachedWaterfallProperties,
                    interstitialPresentError
                )
            )
        }
    }

}
