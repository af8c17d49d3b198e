// Stand-in for the Unity Ads 3.x SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a placement id containing "nofill" gets no fill; a game id containing "fail" fails to initialize.
package com.unity3d.ads;

/** Adds clicks and placement state changes to {@link IUnityAdsListener}. */
public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);

    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState);
}
