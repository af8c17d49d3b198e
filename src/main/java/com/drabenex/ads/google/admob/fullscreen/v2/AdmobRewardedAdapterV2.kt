/*
 * Wraps a Google Mobile Ads rewarded ad as a fullscreen network adapter. It loads the ad, shows
 * it, and turns the SDK's load and show callbacks into NetworkAdapterEvent notifications. The
 * listeners share several mutable fields: the current RewardedAd, a loaded flag, a reward flag and
 * the latest ResponseInfo. show() must run after a successful load(), because closing the ad
 * decides between COMPLETED and CANCELED by checking whether the reward callback has fired.
 */
package com.drabenex.ads.google.admob.fullscreen.v2

import android.app.Activity
import android.content.Context

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.ads.google.admob.AdRequestExtensions
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedAdapterV2(
    private val adConfig: AdSpaceConfiguration,
    private val toggleService: ToggleService = CoreDI.toggleService()
) : FullscreenNetworkAdapter<Unit> {


    companion object {
        /**
         * Delay in milliseconds between the retry checks that run after the ad closes.
         */
        const val CHECKER_DELAY = 500L
    }

    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties) -> Unit)? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Set true only by onRewardedAdLoaded, and set false on open, on load failure and on show
     * failure, so a shown ad stops counting as available.
     */
    private var loaded: Boolean = false
    /**
     * Set true only when the user earns the reward, and reset at the start of each show(), so a
     * reward from an earlier showing cannot mark a new one as COMPLETED.
     */
    private var rewardGranted = false
    private var checkerWithRetries: CheckerWithRetries? = null
    private var responseInfo: ResponseInfo? = null

    override fun status(): AdStatus {
        // With the toggle on, the status reads the flag maintained by the callbacks instead of
        // asking the SDK ad object for its loaded state.
        val isLoaded = if (toggleService.isStatusThreadSafeEnabled()) {
            loaded
        } else {
            rewardedAd?.isLoaded ?: false
        }
        return if (isLoaded) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE
    }

    override fun load(
        context: Context,
        isDebug: Boolean,
        adConfig: AdAdapterConfiguration,
        requestBids: suspend () -> Unit?
    ) {
        // The ad is assigned before loading starts because onRewardedAdLoaded reads
        // rewardedAd?.responseInfo. Clearing the response info stops data from a previous ad being
        // reported for this request.
        rewardedAd = RewardedAd(context, adConfig.id)
        clearResponseInfo()
        val adRequest = getAdRequest(context, isDebug)
        rewardedAd?.loadAd(adRequest, createLoadListener())
    }

    override fun show(activity: Activity) {
        rewardGranted = false
        // The checker is built before showing so onRewardedAdClosed can start it. It gets 4,
        // CHECKER_DELAY, the reward check, and a fallback that ends the video as CANCELED.
        checkerWithRetries =
            CheckerWithRetries(4, CHECKER_DELAY, ::checkRewardedVideo, {
                videoFinished(NetworkAdapterEvent.CANCELED)
            })
        rewardedAd?.show(activity, createShowListener())
    }

    override fun clear() {
        rewardedAd = null
    }

    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        return googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo)
    }

    private fun getAdRequest(context: Context, isDebug: Boolean) =
        with(AdRequestExtensions) {
            AdRequest.Builder()
                .addTestDevice(context, isDebug)
                .addNonPersonalizedAdsFlags()
                .build()
        }

    private fun createLoadListener(): RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
            loaded = true
            saveResponseInfo(rewardedAd?.responseInfo)
            notify(NetworkAdapterEvent.LOADED)
        }

        // On failure the ad is dropped and the SDK error code is attached as a tracking property.
        // The response info comes from the error, since no loaded ad exists.
        override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) {
            loaded = false
            saveResponseInfo(loadAdError.responseInfo)
            clear()
            notify(NetworkAdapterEvent.FAILED_LOAD, errorProperty(loadAdError.code))
        }
    }

    private fun createShowListener(): RewardedAdCallback = object : RewardedAdCallback() {
        override fun onRewardedAdOpened() {
            loaded = false
            notify(NetworkAdapterEvent.SHOW)
        }

        // CLOSED is always sent first. COMPLETED follows at once if the reward already arrived;
        // otherwise the checker is started.
        override fun onRewardedAdClosed() {
            notify(NetworkAdapterEvent.CLOSED)
            // The reward callback may arrive after close, so keep checking for a while
            if (!checkRewardedVideo()) {
                checkerWithRetries?.start()
            }
        }

        override fun onUserEarnedReward(reward: RewardItem) {
            rewardGranted = true
            notify(NetworkAdapterEvent.IMPRESSION)
        }

        override fun onRewardedAdFailedToShow(errorCode: Int) {
            loaded = false
            clear()
            notify(NetworkAdapterEvent.FAILED_SHOW)
        }
    }

    /**
     * Returns true, after reporting COMPLETED through videoFinished, only once the reward flag is
     * set. Otherwise it returns false with no side effects.
     */
    private fun checkRewardedVideo(): Boolean {
        return if (rewardGranted) {
            videoFinished(NetworkAdapterEvent.COMPLETED)
            true
        } else false
    }

    private fun errorProperty(errorCode: Int): CustomTrackingProperties {
        val errorProperty = GADErrorMapper.getErrorDescriptionProperty(errorCode)
        return CustomTrackingProperties.from(errorProperty)
    }


    /**
     * The checker is disposed before notifying so no further retries run after the outcome is
     * reported. The ad is then dropped, so status() falls back to false when the toggle is off.
     */
    private fun videoFinished(reasonEvent: NetworkAdapterEvent) {
        checkerWithRetries?.dispose()
        clear()
        notify(reasonEvent)
    }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        this.responseInfo = null
    }


}
