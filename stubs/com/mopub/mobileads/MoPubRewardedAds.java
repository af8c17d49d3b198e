// Stand-in for the MoPub SDK 5.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.mopub.mobileads;

import standin.StandInAdActivity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewarded ads by ad unit, all reported to the one listener set last. A shown ad rewards when it
 * is closed, through {@link StandInAdActivity}.
 */
public final class MoPubRewardedAds {
    private static final Set<String> LOADED = Collections.synchronizedSet(new HashSet<>());
    private static MoPubRewardedAdListener listener;

    private MoPubRewardedAds() {}

    public static void setRewardedAdListener(MoPubRewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return LOADED.contains(adUnitId);
    }

    public static void loadRewardedAd(String adUnitId) {
        loadRewardedAd(adUnitId, null);
    }

    public static void loadRewardedAd(String adUnitId, MoPubRewardedAdManager.RequestParameters requestParameters) {
        post(() -> {
            if (listener == null) return;
            if (!MoPub.isSdkInitialized()) {
                listener.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
            } else if (adUnitId == null || adUnitId.contains("nofill")) {
                listener.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            } else {
                LOADED.add(adUnitId);
                listener.onRewardedAdLoadSuccess(adUnitId);
            }
        });
    }

    public static void showRewardedAd(String adUnitId) {
        if (!LOADED.remove(adUnitId)) {
            post(() -> {
                if (listener != null) listener.onRewardedAdShowError(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
            });
            return;
        }
        StandInAdActivity.start(MoPub.getContext(), new StandInAdActivity.Presentation() {
            @Override
            public void shown() {
                if (listener != null) listener.onRewardedAdStarted(adUnitId);
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onRewardedAdClicked(adUnitId);
            }

            @Override
            public void dismissed() {
                if (listener == null) return;
                listener.onRewardedAdCompleted(Collections.singleton(adUnitId), new MoPubReward("reward", 1));
                listener.onRewardedAdClosed(adUnitId);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
