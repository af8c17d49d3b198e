// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;

    private final String appKey;
    private final Context context;

    private AdRegistration(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    /** Registers the app; an app key containing "fail" leaves the SDK uninitialized. */
    public static AdRegistration getInstance(String appKey, Context context) {
        instance = new AdRegistration(appKey, context.getApplicationContext());
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null && instance.appKey != null && !instance.appKey.contains("fail");
    }

    static Context getContext() { return instance == null ? null : instance.context; }
}
