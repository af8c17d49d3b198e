package com.drabenex.xads.xmediator.fullscreen.v2

import android.app.Activity
import android.content.Context

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdStatus.AVAILABLE
import com.drabenex.ads.core.space.domain.AdStatus.UNAVAILABLE
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.emptyTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.*
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidResponse
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.xads.xmediator.getDynamicDeviceProperties
import com.drabenex.xads.xmediator.refreshProperties
import com.drabenex.xmediator.core.delivery.RewardedFactory
import com.drabenex.xmediator.core.domain.interstitial.PrebidResponse as InterstitialPrebidResponse
import com.drabenex.xmediator.core.domain.rewarded.Rewarded
import com.drabenex.xmediator.core.domain.rewarded.errors.RewardedLoadError
import com.drabenex.xmediator.core.domain.rewarded.errors.RewardedPresentError
import com.drabenex.xmediator.core.domain.rewarded.listeners.RewardedListener
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class XMediatorRewardedAdapterV2 : FullscreenNetworkAdapter {

    private val coroutineScope: CoroutineScope = MainScope()
    private var rewarded: Rewarded? = null
    private var rewardGranted = false
    private var checkerWithRetries: CheckerWithRetries? = null

    override var eventCallback: ((event: NetworkAdapterEvent, properties: CustomTrackingProperties?) -> Unit)? = null
    override fun notify(event: NetworkAdapterEvent, properties: CustomTrackingProperties?) =
        super.notify(event, properties)

    private var cachedWaterfallProperties: CustomTrackingProperties = emptyTrackingProperties

    private val listener = object : RewardedListener {
        override fun onLoaded(waterfallReport: WaterfallReport) {
            coroutineScope.launch {
                // The cache is written before LOADED is sent, so getExtraTrackingProperties
                // already includes this waterfall when the event is tracked.
                cachedWaterfallProperties = waterfallReport.mapWaterfallProperties()
                notify(LOADED)
            }
        }

        override fun onFailedToLoad(rewardedLoadError: RewardedLoadError) {
            coroutineScope.launch {
                // Only NoFill carries a waterfall report; other load errors keep whatever was
                // cached before.
                if (rewardedLoadError is RewardedLoadError.NoFill) {
                    cachedWaterfallProperties = rewardedLoadError.waterfallReport.mapWaterfallProperties()
                }
                notify(FAILED_LOAD, rewardedLoadError.loadErrorProperty())
            }
        }

        override fun onClicked() {
            notify(CLICK)
        }

        override fun onOpened() {
            notify(SHOW)
        }

        override fun onClosed() {
            notify(CLOSED)
            // A reward can arrive after the ad closes, so when none has been granted yet, the
            // checker set up in show() gets a chance to see it later.
            if (!checkRewardedVideo()) {
                checkerWithRetries?.start()
            }
        }

        override fun onEarnedReward() {
            // IMPRESSION is sent when the reward is earned, not when the ad opens.
            rewardGranted = true
            notify(IMPRESSION)
        }

        override fun onFailedToPresent(rewardedPresentError: RewardedPresentError) {
            notify(FAILED_SHOW, cachedWaterfallProperties.presentErrorProperty(rewardedPresentError))
        }
    }

    /**
     * Only LoadedState counts as available; any other state, or no ad, is UNAVAILABLE.
     */
    override fun status(): AdStatus =
        if (rewarded?.currentState is LoadedState) AVAILABLE else UNAVAILABLE

    override fun load(
        context: Context,
        isDebug: Boolean,
        adConfig: AdAdapterConfiguration,
        requestBids: suspend () -> List<PrebidResponse>?
    ) {
        coroutineScope.launch {
            refreshProperties()
            // Bids are awaited before the Rewarded is created; a null bid list loads with no
            // prebids.
            val prebidResponses = requestBids()
            rewarded = RewardedFactory.create(context, adConfig.id, isDebug)
            rewarded?.listener = listener
            rewarded?.load(prebidResponses?.toXMediatorPrebidResponse() ?: emptyList())
        }
    }

    private fun List<PrebidResponse>.toXMediatorPrebidResponse(): List<InterstitialPrebidResponse> =
        this.map {
            InterstitialPrebidResponse(
                name = it.name,
                ecpm = it.ecpm,
                targeting = it.targeting
            )
        }

    override fun show(activity: Activity) {
        // A new checker is built on every show, before present(), so onClosed always finds the one
        // for the current presentation. checkRewardedVideo can still report COMPLETED;
        // notifyCancelled is the other outcome handed to it.
        checkerWithRetries =
            CheckerWithRetries(4, 500, ::checkRewardedVideo, ::notifyCancelled)
        rewarded?.present(activity)
    }

    internal fun checkRewardedVideo(): Boolean {
        // COMPLETED is sent on every call while rewardGranted is true, not just the first.
        if (rewardGranted) {
            notify(COMPLETED)
        }
        return rewardGranted
    }

    private fun notifyCancelled() {
        notify(CANCELED)
    }

    override fun clear() {
        cachedWaterfallProperties = emptyTrackingProperties
        rewarded?.destroy()
        rewarded?.listener = null
        rewarded = null
        // Reset so a later show cannot report COMPLETED from an earlier reward.
        rewardGranted = false
        checkerWithRetries?.dispose()
        checkerWithRetries = null
    }

    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        cachedWaterfallProperties + getDynamicDeviceProperties(adSpaceEventType)
}
