// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.StandInAdActivity;

public final class AdColony {
    private static Application application;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {}

    /** Returns false for an app id containing "fail"; otherwise the SDK is ready for requests. */
    public static boolean configure(Application app, String appId) {
        if (appId == null || appId.contains("fail")) return false;
        application = app;
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        if (application == null) return false;
        post(() -> {
            if (fills(zoneId)) {
                listener.onRequestFilled(new AdColonyAdView(application, zoneId, size, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (application == null) return false;
        post(() -> {
            if (fills(zoneId)) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    static boolean fills(String zoneId) {
        return zoneId != null && !zoneId.contains("nofill");
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void reward(String zoneId) {
        if (rewardListener != null) rewardListener.onReward(new AdColonyReward(zoneId, true));
    }

    static boolean startAd(AdColonyInterstitial ad) {
        if (application == null) return false;
        StandInAdActivity.start(application, ad);
        return true;
    }
}
