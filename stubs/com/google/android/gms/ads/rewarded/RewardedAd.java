// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
// A rewarded ad whose id contains "noreward" closes without granting the reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import standin.StandInAdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public final class RewardedAd {
    private final String adUnitId;
    private ResponseInfo responseInfo;
    private boolean loaded;
    private boolean shown;

    /**
     * The context is not kept in this stub, unlike the SDK, which needs it to load and present the
     * ad.
     */
    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() { return loaded; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        requestAd(callback);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest, RewardedAdLoadCallback callback) {
        requestAd(callback);
    }

    /**
     * Fill here depends only on the ad unit id and the request argument is ignored, unlike the
     * SDK, which sends the request's targeting to its ad server.
     */
    private void requestAd(RewardedAdLoadCallback callback) {
        StandInAds.post(() -> {
            if (StandInAds.fills(adUnitId)) {
                responseInfo = StandInAds.response(getClass().getName());
                loaded = true;
                callback.onRewardedAdLoaded();
            } else {
                LoadAdError error = StandInAds.noFill();
                responseInfo = error.getResponseInfo();
                loaded = false;
                callback.onRewardedAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            int code = shown ? RewardedAdCallback.ERROR_CODE_AD_REUSED : RewardedAdCallback.ERROR_CODE_NOT_READY;
            StandInAds.post(() -> callback.onRewardedAdFailedToShow(code));
            return;
        }
        loaded = false;
        shown = true;
        StandInAdActivity.start(activity, new StandInAdActivity.Presentation() {
            @Override
            public void shown() {
                callback.onRewardedAdOpened();
            }

            @Override
            public void clicked() {}

            @Override
            public void dismissed() {
                // This stub grants the reward on dismissal with no viewing required, unlike the
                // SDK, which grants it only once the user has earned it.
                if (!adUnitId.contains("noreward")) callback.onUserEarnedReward(new RewardItem() {});
                callback.onRewardedAdClosed();
            }
        });
    }
}
