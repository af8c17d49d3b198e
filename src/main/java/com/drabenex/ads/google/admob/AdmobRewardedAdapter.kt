/*
 * Wraps a Google Mobile Ads rewarded ad in the FullscreenAdAdapter contract. load creates a fresh
 * RewardedAd and requests it, and show displays it, with callback objects reporting each lifecycle
 * step through notify. The callbacks share the loaded flag, the saved response info (attached to
 * every event's extra properties) and the reward flag. On close, a reward already granted ends the
 * ad as COMPLETED; otherwise a retrying checker re-runs the same test and falls back to CANCELED.
 */
package com.drabenex.ads.google.admob

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.ads.google.admob.AdRequestExtensions.addNonPersonalizedAdsFlags
import com.drabenex.ads.google.admob.AdRequestExtensions.addTestDevice
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedAdapter(
    adConfig: AdSpaceConfiguration,
    tracker: Tracker,
    isDebug: Boolean = false,
    private val toggleService: ToggleService = CoreDI.toggleService()
) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

    private var rewardedAd: RewardedAd? = null
    private var checkerWithRetries: CheckerWithRetries? = null
    /**
     * Reset at every show and set only by onUserEarnedReward; checkRewardedVideo reads it to
     * choose COMPLETED over the CANCELED fallback.
     */
    private var rewardGranted: Boolean = false
    /**
     * True only from onRewardedAdLoaded until the ad fails to load, fails to show or opens, so an
     * ad counts as available just between loading and opening.
     */
    private var loaded: Boolean = false
    /**
     * Cleared at each load and then filled from the load outcome, so events after a failed load
     * still carry that failure's response info.
     */
    private var responseInfo: ResponseInfo? = null

    override fun status(): AdStatus {
        // With the toggle on, status comes from the flag kept by the callbacks; with it off, the
        // SDK object is queried and a cleared ad reads as not loaded.
        val isLoaded = if (toggleService.isStatusThreadSafeEnabled()) {
            loaded
        } else {
            rewardedAd?.isLoaded == true
        }
        return when {
            isLoaded -> AdStatus.AVAILABLE
            else -> AdStatus.UNAVAILABLE
        }
    }

    override fun load(activity: Activity) {
        // Each load replaces any previous ad, and stale response info is wiped before the new
        // request so it cannot leak into this load's events.
        rewardedAd = RewardedAd(activity, adConfig.id).also {
            clearResponseInfo()
        }
        rewardedAd?.loadAd(getAdRequest(activity, isDebug), createLoadListener())
    }

    override fun show(activity: Activity) {
        rewardGranted = false
        // A fresh checker is built per show with 4 retries, a 500 ms delay and checkRewardedVideo
        // as its test; its fallback ends the video as CANCELED.
        checkerWithRetries = CheckerWithRetries(MAXIMUM_CHECKER_RETRIES, CHECKER_DELAY, ::checkRewardedVideo) {
            videoFinished(AdSpaceEventType.CANCELED)
        }

        rewardedAd?.show(activity, createShowListener())
    }

    override fun clear() {
        rewardedAd = null
    }

    private fun getAdRequest(context: Context, isDebug: Boolean) =
        AdRequest.Builder()
            .addTestDevice(context, isDebug)
            .addNonPersonalizedAdsFlags()
            .build()

    private fun createLoadListener(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) {
                loaded = false
                saveResponseInfo(loadAdError.responseInfo)
                // Dropping the ad makes a later show a no-op until load runs again.
                clear()
                notify(adEvent(AdSpaceEventType.FAILED_LOAD)
                    .append(errorProperty(loadAdError.code)))
            }

            override fun onRewardedAdLoaded() {
                loaded = true
                saveResponseInfo(rewardedAd?.responseInfo)
                notify(adEvent(AdSpaceEventType.LOADED))
            }
        }
    }

    private fun createShowListener(): RewardedAdCallback {
        return object : RewardedAdCallback() {
            override fun onRewardedAdFailedToShow(errorCode: Int) {
                loaded = false
                clear()
                notify(adEvent(AdSpaceEventType.FAILED_SHOW))
            }

            override fun onUserEarnedReward(reward: RewardItem) {
                rewardGranted = true
                // The reward is reported as the IMPRESSION event; the flag lets close handling
                // report COMPLETED.
                notify(adEvent(AdSpaceEventType.IMPRESSION))
            }

            override fun onRewardedAdClosed() {
                notify(adEvent(AdSpaceEventType.CLOSED))
                // If the reward has already arrived, COMPLETED is reported at once; otherwise the
                // checker starts and can still see a late reward through the same test.
                if (!checkRewardedVideo()) {
                    checkerWithRetries?.start()
                }
            }

            override fun onRewardedAdOpened() {
                loaded = false
                notify(adEvent(AdSpaceEventType.SHOW))
            }
        }
    }

    /**
     * Has an effect only when the reward was granted; a false result changes nothing, so the
     * checker can call it repeatedly.
     */
    private fun checkRewardedVideo(): Boolean {
        return if (rewardGranted) {
            videoFinished(AdSpaceEventType.COMPLETED)
            true
        } else {
            false
        }
    }

    /**
     * Turns the SDK error code into a description property, attached to FAILED_LOAD events.
     */
    private fun errorProperty(errorCode: Int) = GADErrorMapper.getErrorDescriptionProperty(errorCode)
        .let {
            CustomTrackingProperties.from(it)
        }

    /**
     * Shared end of both the COMPLETED and CANCELED paths: stops the checker, drops the ad, then
     * emits the final event.
     */
    private fun videoFinished(reasonEvent: AdSpaceEventType) {
        checkerWithRetries?.dispose()
        clear()
        notify(adEvent(reasonEvent))
    }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        responseInfo = null
    }

    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        return googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo)
    }

    override fun dispose() {
        // Nothing to release for rewarded ads
    }

    companion object {
        private const val MAXIMUM_CHECKER_RETRIES = 4
        const val CHECKER_DELAY = 500L
    }
}
