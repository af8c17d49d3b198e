/*
 * Adapts MoPub rewarded ads to the RewardedAdapter contract by passing load, readiness, show and
 * teardown to the shared MoPubRewardedManager, keyed by ad unit id. Its inner Listener is handed
 * to the manager on load, and it forwards each manager callback to the inherited load, show or
 * reward listener.
 */
package com.drabenex.xmediator.mediation.mopub

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class MoPubRewardedAdapter(
    private val loadParams: MoPubLoadParams
) : RewardedAdapter() {

    /**
     * Readiness is asked of MoPub by ad unit id alone, not of this adapter's own listener.
     */
    override fun isReady(): Boolean =
        MoPubRewardedManager.isReady(loadParams.adunitId)

    /**
     * Kept as one instance for the adapter's lifetime: the manager holds it only weakly, and
     * unregister matches it by identity, so load and destroy must pass the same object.
     */
    private val listener = Listener()

    override fun onLoad() {
        MoPubRewardedManager.load(loadParams.adunitId, loadParams.keywords, listener)
    }

    override fun onShowed(activity: Activity) {
        MoPubRewardedManager.present(loadParams.adunitId)
    }

    override fun onDestroy() {
        MoPubRewardedManager.unregister(loadParams.adunitId, listener)
    }

    private inner class Listener : RewardedListener {
        override fun onLoadFailed(error: AdapterLoadError) {
            loadListener?.onFailedToLoad(error)
        }

        override fun onReady() {
            loadListener?.onLoaded()
        }

        override fun onShowFailed(error: AdapterShowError) {
            showListener?.onFailedToShow(error)
        }

        override fun onOpened() {
            // Opening counts as both the shown event and the network impression.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onClicked() {
            showListener?.onClicked()
        }

        override fun onClosed() {
            showListener?.onDismissed()
        }

        override fun onEarnReward() {
            rewardListener?.onEarnReward()
        }
    }
}
