/*
 * Runs an AdColony interstitial zone as a rewarded fullscreen ad. onLoad requests an interstitial,
 * and the result lands in interstitialListener, which keeps it and reports a load or a no fill.
 * onShowed registers the reward listener for the zone in a registry shared by all instances, then
 * shows the ad. Open, click and close events go to showListener, and a successful AdColony reward
 * calls rewardListener. onDestroy removes the reward listener and detaches the interstitial
 * listener.
 */
package com.drabenex.xmediator.mediation.adcolony

import android.app.Activity
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class AdColonyFullscreenAdapter(private val loadParams: AdColonyLoadParams) : RewardedAdapter() {
    private var interstitial: AdColonyInterstitial? = null

    /**
     * False when nothing has loaded yet or when the loaded interstitial has expired.
     */
    override fun isReady(): Boolean =
        interstitial?.isExpired?.not() ?: false

    override fun onLoad() {
        AdColony.requestInterstitial(loadParams.zoneId, interstitialListener)
    }

    override fun onShowed(activity: Activity) {
        // Registered before show, so a reward from this showing can reach rewardedListener.
        rewardedCallbacks.add(loadParams.zoneId, rewardedListener)

        // Reports failure when no interstitial was loaded (null) or when show() returns false.
        if (interstitial?.show() != true) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }
    }

    override fun onDestroy() {
        rewardedCallbacks.remove(loadParams.zoneId, rewardedListener)
        interstitial?.setListener(null)
    }

    private val rewardedListener: AdColonyRewardListener = AdColonyRewardListener { adColonyReward ->
        if (adColonyReward.success()) {
            rewardListener?.onEarnReward()
        }
    }

    @Suppress("DEPRECATION")
    private val interstitialListener = object : AdColonyInterstitialListener() {
        override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial) {
            this@AdColonyFullscreenAdapter.interstitial = adColonyInterstitial
            loadListener?.onLoaded()
        }

        override fun onRequestNotFilled(zone: AdColonyZone) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "NO_FILL"
                )
            )
        }

        override fun onOpened(adColonyInterstitial: AdColonyInterstitial) {
            showListener?.onShowed()
        }

        override fun onClicked(adColonyInterstitial: AdColonyInterstitial) {
            showListener?.onClicked()
        }

        override fun onClosed(adColonyInterstitial: AdColonyInterstitial) {
            showListener?.onDismissed()
        }
    }

    companion object {
        private val rewardedCallbacks = RewardedCallbacks()
    }
}
