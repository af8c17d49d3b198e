// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static InitializationStatus initializationStatus;

    private MobileAds() {}

    /** The stand-in has no mediation adapters to start. */
    public static void disableMediationAdapterInitialization(Context context) {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandInAds.post(() -> {
            initializationStatus = new InitializationStatus() {};
            if (listener != null) listener.onInitializationComplete(initializationStatus);
        });
    }

    /** Null until initialization completed. */
    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }
}
