// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public final class SDKUtilities {
    private SDKUtilities() {}

    public static String getBidInfo(DTBAdResponse response) {
        return response.getBidInfo();
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
