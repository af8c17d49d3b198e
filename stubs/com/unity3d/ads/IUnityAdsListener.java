// Stand-in for the Unity Ads 3.x SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a placement id containing "nofill" gets no fill; a game id containing "fail" fails to initialize.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
