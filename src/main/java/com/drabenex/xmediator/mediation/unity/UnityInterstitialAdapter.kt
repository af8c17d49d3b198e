/*
 * Adapts Unity Ads interstitials to the mediator's InterstitialAdapter contract. onLoad first
 * claims the placement id in PlacementsInUseSingleton and only then registers the Unity listener
 * and reports or requests an ad. onShowed displays the ad for the given activity, and onDestroy
 * undoes the registration and claim only if this instance made them. The inner listener forwards
 * Unity callbacks to the mediator's load and show listeners.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.mediation.unity.utils.PlacementsInUseSingleton
import com.drabenex.xmediator.mediation.unity.utils.UnityAdsListener
import com.drabenex.xmediator.mediation.unity.utils.UnityInterstitialListener
import com.unity3d.ads.UnityAds

class UnityInterstitialAdapter(
    private val activity: Activity,
    private val loadParams: UnityParams.Load
) : InterstitialAdapter() {

    /**
     * Set by onLoad from the claim result; onDestroy checks it so an adapter whose claim was
     * refused never removes the listener or the registry entry.
     */
    private var wasAdded = false
    /**
     * A single instance is kept so the same object given to UnityAds.addListener is later passed
     * to removeListener.
     */
    private val unityAdsListener = UnityAdsListener(loadParams.placementId, InterstitialListener())


    override fun isReady(): Boolean =
        UnityAds.isReady(loadParams.placementId)

    override fun onLoad() {
        // When add returns false, no listener is registered and the load fails immediately.
        wasAdded = PlacementsInUseSingleton.add(loadParams.placementId)

        if (wasAdded) {
            performLoad()
        } else {
            sendFailToLoad()
        }
    }

    override fun onShowed(activity: Activity) {
        // The toggle decides between posting show to the main looper's queue, which runs it later,
        // and calling it directly on the current thread.
        if (XMediatorToggles.unityInterstitialPostShowEnabled) {
            Handler(Looper.getMainLooper()).post { UnityAds.show(activity, loadParams.placementId) }
        } else {
            UnityAds.show(activity, loadParams.placementId)
        }
    }

    override fun onDestroy() {
        if (wasAdded) {
            performDestroy()
        }
    }

    private fun performLoad() {
        UnityAds.addListener(unityAdsListener)

        // If Unity already reports the placement READY, loaded is reported at once without a new
        // request; otherwise the outcome arrives later through InterstitialListener.
        when {
            isAdAlreadyLoaded() -> loadListener?.onLoaded()
            else -> UnityAds.load(loadParams.placementId)
        }
    }

    private fun sendFailToLoad() {
        // Reported only when the placement claim is refused.
        loadListener?.onFailedToLoad(
            AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED")
        )
    }

    private fun isAdAlreadyLoaded() = UnityAds.getPlacementState(loadParams.placementId) == UnityAds.PlacementState.READY

    private fun performDestroy() {
        UnityAds.removeListener(unityAdsListener)
        PlacementsInUseSingleton.remove(loadParams.placementId)
    }

    /**
     * Each event goes to whichever load or show listener is set when it fires; a null listener
     * drops the event.
     */
    inner class InterstitialListener : UnityInterstitialListener {

        override fun onLoaded() {
            loadListener?.onLoaded()
        }

        override fun onOpened() {
            showListener?.onShowed()
        }

        override fun onClicked() {
            showListener?.onClicked()
        }

        /**
         * The finish state is ignored, so every close is reported as a plain dismissal.
         */
        override fun onClosed(result: UnityAds.FinishState) {
            showListener?.onDismissed()
        }

        override fun onLoadError(loadError: AdapterLoadError.RequestFailed) {
            loadListener?.onFailedToLoad(loadError)
        }

        override fun onPresentError(presentError: AdapterShowError.ShowFailed) {
            showListener?.onFailedToShow(presentError)
        }
    }
}
