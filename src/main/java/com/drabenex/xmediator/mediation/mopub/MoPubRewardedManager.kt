/*
 * Shares MoPub's single global rewarded-ad listener among adapters. load registers one
 * RewardedListener per ad unit id, sets this object as MoPub's listener and requests the ad; each
 * MoPub callback is then looked up by ad unit id and forwarded. Listeners are held weakly, so a
 * collected listener frees its slot and its callbacks are dropped. present records the ad unit
 * being shown so the reward callback, which names a set of ad units, reaches only that one.
 */
package com.drabenex.xmediator.mediation.mopub

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds
import java.lang.ref.WeakReference

internal object MoPubRewardedManager : MoPubRewardedAdListener {

    // Ad unit currently being shown, used to route the reward callback
    private var currentPresentAdunitId: String? = null

    /**
     * Ad unit id to weakly held listener; at most one live listener per id.
     */
    private val listenersMap = HashMap<String, WeakReference<RewardedListener>>()

    fun isReady(adunitId: String) = MoPubRewardedAds.hasRewardedAd(adunitId)

    fun load(adunitId: String, keywords: String?, listener: RewardedListener) {
        // A second load for an id whose listener is still alive fails at once with ALREADY_LOADED
        // rather than replacing it; MoPub is asked for an ad only after registration succeeds.
        if (register(adunitId, listener)) {
            // Set again on every load and present, so this object is MoPub's listener before any
            // request goes out.
            setMoPubListener()
            if (keywords != null) {
                MoPubRewardedAds.loadRewardedAd(
                    adunitId,
                    MoPubRewardedAdManager.RequestParameters(keywords)
                )
            } else {
                MoPubRewardedAds.loadRewardedAd(adunitId)
            }
        } else {
            listener.onLoadFailed(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED", null))
        }

    }

    fun present(adunitId: String) {
        setMoPubListener()
        currentPresentAdunitId = adunitId
        MoPubRewardedAds.showRewardedAd(adunitId)
    }

    /**
     * register and unregister are synchronized on this object so their check-then-put and
     * check-then-remove steps do not interleave.
     */
    @Synchronized
    private fun register(adunitId: String, listener: RewardedListener): Boolean {
        return if (hasListener(adunitId)) {
            false
        } else {
            putListener(adunitId, listener)
            true
        }
    }

    @Synchronized
    fun unregister(adunitId: String, listener: RewardedListener) {
        // The identity check keeps one adapter's onDestroy from removing a listener another
        // adapter later registered under the same id.
        if (isListenerRegistered(adunitId, listener)) {
            listenersMap.remove(adunitId)
        }
    }

    /**
     * A cleared weak reference counts as no listener, so the id can be registered again.
     */
    private fun hasListener(adunitId: String) = listenersMap[adunitId]?.get() != null

    private fun putListener(adunitId: String, listener: RewardedListener) {
        listenersMap[adunitId] = WeakReference(listener)
    }

    private fun isListenerRegistered(adunitId: String, listener: RewardedListener) =
        listenersMap[adunitId]?.get() === listener

    private fun setMoPubListener() {
        MoPubRewardedAds.setRewardedAdListener(this)
    }

    // MoPubRewardedAdListener -------------------

    override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        XMediatorLogger.warning {
            "(MoPub) onRewardedAdLoadFailure: $adUnitId-${errorCode.name}"
        }
        listenersMap[adUnitId]?.get()?.onLoadFailed(
            AdapterLoadError.RequestFailed(
                errorCode.mapCodeToInt(),
                errorCode.mapNameToString()
            )
        )
    }

    override fun onRewardedAdLoadSuccess(adUnitId: String) {
        listenersMap[adUnitId]?.get()?.onReady()
    }

    override fun onRewardedAdStarted(adUnitId: String) {
        listenersMap[adUnitId]?.get()?.onOpened()
    }

    override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
        XMediatorLogger.warning {
            "(MoPub) onRewardedAdShowError: $adUnitId-${errorCode.name}"
        }
        listenersMap[adUnitId]?.get()?.onShowFailed(
            AdapterShowError.ShowFailed(
                errorCode.mapCodeToInt(),
                errorCode.mapNameToString()
            )
        )
    }

    override fun onRewardedAdClicked(adUnitId: String) {
        listenersMap[adUnitId]?.get()?.onClicked()
    }

    override fun onRewardedAdClosed(adUnitId: String) {
        listenersMap[adUnitId]?.get()?.onClosed()
    }

    override fun onRewardedAdCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        // Example: after present("A"), a completion for {"A","B"} rewards only A's listener and
        // clears the id, so a repeated completion rewards nothing; with no prior present nothing
        // is rewarded.
        currentPresentAdunitId?.takeIf { adUnitIds.contains(it) }?.let {
            listenersMap[it]?.get()?.onEarnReward()
            currentPresentAdunitId = null
        }
    }

}
