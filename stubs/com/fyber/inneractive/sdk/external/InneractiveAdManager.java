// Stand-in for the Fyber Marketplace (Inneractive) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a spot id containing "nofill" gets no fill; an app id containing "fail" fails to initialize.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    private static boolean initialized;

    private InneractiveAdManager() {}

    /** Returns false for an app id containing "fail". */
    public static boolean initialize(Context context, String appId) {
        initialized = appId != null && !appId.contains("fail");
        return initialized;
    }

    public static boolean wasInitialized() { return initialized; }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
