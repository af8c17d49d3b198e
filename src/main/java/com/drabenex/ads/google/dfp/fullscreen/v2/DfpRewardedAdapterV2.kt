/*
 * Connects a Google Ad Manager rewarded video ad to the fullscreen network adapter contract.
 * Loading first awaits header bids on a main-thread coroutine, maps them into an ad request and
 * loads a RewardedAd. Showing displays the ad with a callback that reports its lifecycle through
 * notify. Flags shared between the load and show callbacks track readiness, reward and
 * cancellation. When the ad closes before a reward arrives, a retry checker keeps checking for it,
 * then finishes with COMPLETED or CANCELED; load must run before show for show to display
 * anything.
 */
package com.drabenex.ads.google.dfp.fullscreen.v2

import android.app.Activity
import android.content.Context

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.CANCELED
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.CLOSED
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.COMPLETED
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.FAILED_LOAD
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.FAILED_SHOW
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.IMPRESSION
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.LOADED
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent.SHOW
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.ads.google.dfp.PrebidResultsToPublisherAdRequestMapper
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.emptyPrebidResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DfpRewardedAdapterV2(
    private val adConfig: AdSpaceConfiguration,
    private val customSegmentProperties: CustomSegmentProperties,
    private val toggleService: ToggleService
) :
    FullscreenNetworkAdapter<PrebidResults> {

    companion object {
        /**
         * Passed to CheckerWithRetries in show as the delay, alongside an attempt count of 4.
         */
        const val CHECKER_DELAY = 500L
    }

    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties) -> Unit)? = null
    private var rewardedAd: RewardedAd? = null
    private var responseInfo: ResponseInfo? = null
    private var checkerWithRetries: CheckerWithRetries? = null
    /**
     * Set only by onUserEarnedReward and read by checkRewardedVideo, both directly on close and
     * from the checker.
     */
    private var rewardGranted = false
    /**
     * Set by the checker's give-up action so that a reward arriving afterwards is ignored.
     */
    private var canceled = false
    /**
     * Maintained by the load and show callbacks so that status can answer without querying the SDK
     * object.
     */
    private var loaded = false
    private var prebidResults: PrebidResults? = null
    private val coroutineScope = MainScope()

    /**
     * The inner return exits the function with the CPM properties. Empty properties come back when
     * no load has stored bid results or clear has dropped them.
     */
    private fun getBidsExtraProperties(): CustomTrackingProperties {
        return prebidResults?.let { prebidResults ->
            val factory = PrebidStatsFactory()
            val properties = factory.buildPrebidCpmProperties(prebidResults)
            return CustomTrackingProperties.from(properties)
        } ?: CustomTrackingProperties.emptyTrackingProperties
    }

    override fun status(): AdStatus {
        // The toggle chooses between the callback-maintained flag and asking the RewardedAd
        // itself, which is false when no ad exists.
        val isRewardedVideoLoaded = if (toggleService.isStatusThreadSafeEnabled()) {
            loaded
        } else {
            rewardedAd?.isLoaded ?: false
        }

        return if (isRewardedVideoLoaded) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE
    }

    override fun load(
        context: Context,
        isDebug: Boolean,
        adConfig: AdAdapterConfiguration,
        requestBids: suspend () -> PrebidResults?
    ) {
        coroutineScope.launch {
            // A null bid outcome becomes an empty result, so the ad request is still built and the
            // tracking lookups have a value.
            val prebidResult = requestBids() ?: emptyPrebidResult()
            prebidResults = prebidResult
            rewardedAd = RewardedAd(context, adConfig.id)
            // Drops the previous load's response info so tracking never reports it for this new
            // request.
            clearResponseInfo()
            val deviceInfo = TestDeviceInfo(context)
            val request = PrebidResultsToPublisherAdRequestMapper().map(
                customSegmentProperties,
                isDebug,
                deviceInfo.deviceId,
                prebidResult
            )
            rewardedAd?.loadAd(request, createLoadListener())
        }
    }

    override fun show(activity: Activity) {
        // Resets the per-show flags so a prior session's reward or cancellation does not leak into
        // this one.
        rewardGranted = false
        canceled = false
        // The checker is built here but started only from onRewardedAdClosed when no reward has
        // been granted yet. Its second action marks the session canceled and finishes it with
        // CANCELED.
        checkerWithRetries = CheckerWithRetries(4, CHECKER_DELAY,
            { checkRewardedVideo() },
            { canceled = true; videoFinished(CANCELED) })
        rewardedAd?.show(activity, createShowListener())
    }

    override fun clear() {
        rewardedAd = null
        prebidResults = null
    }

    private fun createLoadListener(): RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
            loaded = true
            // Response info is read from the ad instance that load stored.
            saveResponseInfo(rewardedAd?.responseInfo)
            notify(LOADED)
        }

        override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) {
            loaded = false
            saveResponseInfo(loadAdError.responseInfo)
            // clear runs before notify, so the bid results are already gone when FAILED_LOAD is
            // reported.
            clear()
            notify(FAILED_LOAD, errorProperty(loadAdError.code))
        }
    }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        responseInfo = null
    }

    private fun createShowListener() = object : RewardedAdCallback() {
        override fun onRewardedAdOpened() {
            // Once the ad is on screen, the flag-based status reports UNAVAILABLE.
            loaded = false
            notify(SHOW)
        }

        override fun onRewardedAdClosed() {
            notify(CLOSED)
            // A reward granted before close finishes the session at once with COMPLETED. Otherwise
            // the checker keeps retrying checkRewardedVideo.
            if (!checkRewardedVideo()) {
                checkerWithRetries?.start()
            }
        }

        override fun onUserEarnedReward(reward: RewardItem) {
            // This prevents an IMPRESSION from following a CANCELED that the checker already
            // reported.
            if (canceled) return
            rewardGranted = true
            notify(IMPRESSION)
        }

        override fun onRewardedAdFailedToShow(errorCode: Int) {
            loaded = false
            clear()
            notify(FAILED_SHOW, errorProperty(errorCode))
        }
    }

    /**
     * Returns true only after finishing the session with COMPLETED, which lets the close callback
     * and the checker share one finishing path.
     */
    private fun checkRewardedVideo(): Boolean {
        var finished = false
        if (rewardGranted) {
            videoFinished(COMPLETED)
            finished = true
        }
        return finished
    }

    private fun videoFinished(reasonEvent: NetworkAdapterEvent) {
        // Disposing the checker first stops further checks or a later CANCELED after this finish.
        checkerWithRetries?.dispose()
        clear()
        notify(reasonEvent)
    }

    private fun errorProperty(errorCode: Int): CustomTrackingProperties {
        val property = GADErrorMapper.getErrorDescriptionProperty(errorCode)
        return CustomTrackingProperties.from(property)
    }

    /**
     * Google properties are built from the stored response info and bid results. For example, an
     * IMPRESSION event gets those properties plus the bid CPM properties, while CLOSED gets only
     * the Google ones.
     */
    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        val googleCustomTrackingProperties =
            googleCustomTrackingProperties(
                adConfig.id,
                adSpaceEventType,
                responseInfo,
                prebidResults
            )

        return if (adSpaceEventType == AdSpaceEventType.IMPRESSION) {
            googleCustomTrackingProperties.plus(getBidsExtraProperties())
        } else {
            googleCustomTrackingProperties
        }
    }
}
