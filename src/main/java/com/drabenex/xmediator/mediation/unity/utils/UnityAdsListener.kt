package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.unity3d.ads.IUnityAdsExtendedListener
import com.unity3d.ads.UnityAds

/**
 * Unity calls every registered listener for every placement: this passes on only the events of
 * its own placement. A placement that turns NO_FILL or DISABLED fails the load; a show that
 * finishes with ERROR fails the show.
 */
class UnityAdsListener(
    private val placementId: String,
    private val listener: UnityInterstitialListener
) : IUnityAdsExtendedListener {

    override fun onUnityAdsReady(placementId: String) {
        if (placementId == this.placementId) listener.onLoaded()
    }

    override fun onUnityAdsStart(placementId: String) {
        if (placementId == this.placementId) listener.onOpened()
    }

    override fun onUnityAdsClick(placementId: String) {
        if (placementId == this.placementId) listener.onClicked()
    }

    override fun onUnityAdsFinish(placementId: String, result: UnityAds.FinishState) {
        if (placementId != this.placementId) return
        if (result == UnityAds.FinishState.ERROR) {
            listener.onPresentError(AdapterShowError.ShowFailed(errorName = result.name))
        } else {
            listener.onClosed(result)
        }
    }

    override fun onUnityAdsPlacementStateChanged(
        placementId: String,
        oldState: UnityAds.PlacementState,
        newState: UnityAds.PlacementState
    ) {
        if (placementId != this.placementId) return
        if (newState == UnityAds.PlacementState.NO_FILL || newState == UnityAds.PlacementState.DISABLED) {
            listener.onLoadError(AdapterLoadError.RequestFailed(errorName = newState.name))
        }
    }

    /**
     * These errors name no placement, so they are not passed on.
     */
    override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
        // Do nothing
    }
}
