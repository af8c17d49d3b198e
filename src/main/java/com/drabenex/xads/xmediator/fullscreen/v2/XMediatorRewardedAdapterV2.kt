/*
 * Wraps the mediation SDK's rewarded ad in the fullscreen network adapter contract, turning its
 * listener callbacks into NetworkAdapterEvent notifications with tracking properties. load awaits
 * bids on the main scope, creates the Rewarded for the configured id and attaches the listener,
 * after which status follows the SDK's LoadedState. Waterfall properties from each load result are
 * cached, then merged into extra tracking properties and read for show failures. show arms a retry
 * checker that, after dismissal, settles on COMPLETED or CANCELED depending on whether a reward
 * was earned, and clear resets all of this state.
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
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.emptyTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.*
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidResponse
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.xads.xmediator.XMediatorErrorMapper
import com.drabenex.xads.xmediator.getDynamicDeviceProperties
import com.drabenex.xads.xmediator.refreshProperties
import com.drabenex.xads.xmediator.tracking.getErrorString
import com.drabenex.xads.xmediator.tracking.toCustomTrackingProperties
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.rewarded.Rewarded
import com.drabenex.xmediator.core.domain.rewarded.listeners.RewardedListener
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class XMediatorRewardedAdapterV2 : FullscreenNetworkAdapter<List<PrebidResponse>> {

    /**
     * Load callbacks and load itself run in this main-thread scope, so the cached properties and
     * the Rewarded reference are written from coroutines on the main dispatcher.
     */
    private val coroutineScope: CoroutineScope = MainScope()
    private var rewarded: Rewarded? = null
    /**
     * Set only by onEarnedReward and reset only by clear; checkRewardedVideo reads it to decide
     * between COMPLETED and the cancel path.
     */
    private var rewardGranted = false
    private var checkerWithRetries: CheckerWithRetries? = null

    override var eventCallback: ((event: NetworkAdapterEvent, properties: CustomTrackingProperties) -> Unit)? = null
    /**
     * Holds the latest waterfall mapping, shared by load events, show-failure errors and
     * getExtraTrackingProperties.
     */
    private var cachedWaterfallProperties: CustomTrackingProperties = emptyTrackingProperties

    private val listener = object : RewardedListener {
        override fun onLoaded(waterfallResult: WaterfallResult) {
            // A coroutine is needed because the mapping suspends; the cache is written before
            // LOADED so tracking for that event already sees the new waterfall properties.
            coroutineScope.launch {
                cachedWaterfallProperties = waterfallResult.mapWaterfallProperties()
                notify(LOADED)
            }
        }

        override fun onFailedToLoad(rewardedLoadError: LoadError) {
            coroutineScope.launch {
                // Only NoFill carries a waterfall result; other load errors keep whatever was
                // cached before.
                if (rewardedLoadError is LoadError.NoFill) {
                    cachedWaterfallProperties = rewardedLoadError.waterfallResult.mapWaterfallProperties()
                }
                notify(FAILED_LOAD, rewardedLoadError.loadErrorProperty())
            }
        }

        override fun onClicked() {
            notify(CLICK)
        }

        override fun onShowed() {
            notify(SHOW)
        }

        override fun onDismissed() {
            notify(CLOSED)
            // If the reward flag is already set, COMPLETED is reported here and the checker is
            // never started; otherwise the checker built in show decides the outcome.
            if (!checkRewardedVideo()) {
                checkerWithRetries?.start()
            }
        }

        override fun onEarnedReward() {
            // The flag is set before IMPRESSION is reported, so any later check sees the reward as
            // granted.
            rewardGranted = true
            notify(IMPRESSION)
        }

        override fun onFailedToShow(rewardedPresentError: ShowError) {
            notify(FAILED_SHOW, cachedWaterfallProperties.presentErrorProperty(rewardedPresentError))
        }
    }

    /**
     * A null rewarded, meaning not yet loaded or cleared, counts as UNAVAILABLE just like any
     * non-loaded state.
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
            // Bids are awaited before the Rewarded is created; the rewarded runs its own bidding,
            // and the requested bids reach the tracking through the wrapper.
            requestBids()
            // The Context given to load must be an Activity; any other Context makes this cast
            // throw inside the coroutine.
            rewarded = Rewarded.create(context as Activity, adConfig.id, isDebug)
            rewarded?.listener = listener
            rewarded?.load()
        }
    }

    override fun show(activity: Activity) {
        // A new checker is built on every show, before rewarded.show(), so onDismissed always finds
        // the one for the current presentation. checkRewardedVideo can still report COMPLETED;
        // notifyCancelled is the other outcome handed to it.
        checkerWithRetries =
            CheckerWithRetries(4, 500, ::checkRewardedVideo, ::notifyCancelled)
        // If no Rewarded exists yet, nothing is shown, but the checker is still replaced.
        rewarded?.show(activity)
    }

    /**
     * Each call made while the flag is true reports COMPLETED again, so callers that poll it can
     * emit that event more than once.
     */
    internal fun checkRewardedVideo(): Boolean {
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
        // The Rewarded is destroyed before its listener is detached and the reference dropped; the
        // checker is disposed too, so no pending retry outlives the clear.
        rewarded?.destroy()
        rewarded?.listener = null
        rewarded = null
        rewardGranted = false
        checkerWithRetries?.dispose()
        checkerWithRetries = null
    }

    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        cachedWaterfallProperties + adSpaceEventType.getDynamicDeviceProperties()

    private fun LoadError.loadErrorProperty(): CustomTrackingProperties {
        val xMediatorErrorDescription = XMediatorErrorMapper.getErrorDescriptionProperty(this)
        return CustomTrackingProperties.from(xMediatorErrorDescription)
    }

    /**
     * Only ShowFailed yields an "error" property. Every other show error maps to empty properties.
     */
    private fun CustomTrackingProperties.presentErrorProperty(
        rewardedPresentError: ShowError
    ): CustomTrackingProperties =
        if (rewardedPresentError is ShowError.ShowFailed) {
            // The network name comes from the cached waterfall properties; when it is absent or
            // not a String, the literal text "null" is used instead.
            val network = get()["network"] as? String ?: "null"

            val errorString = rewardedPresentError.run {
                getErrorString(network = network, adapterCode = adapterCode, errorName = errorName)
            }

            CustomTrackingProperties.from("error" to errorString)
        } else emptyTrackingProperties

    private suspend fun WaterfallResult?.mapWaterfallProperties(): CustomTrackingProperties {
        // The mapping runs on Dispatchers.Default rather than the caller's thread. A null result gives
        // empty properties.
        return withContext(Dispatchers.Default) {
            // The safe call covers the nullable receiver, so a NoFill without a waterfall result,
            // or a null load result, falls through to empty properties.
            this@mapWaterfallProperties?.run {
                toCustomTrackingProperties()
            } ?: emptyTrackingProperties
        }
    }
}
