// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** Shared rules of the stand-in: main-looper delivery and the fill rule. */
public final class StandInAds {
    private StandInAds() {}

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static boolean fills(String adUnitId) {
        return adUnitId != null && !adUnitId.contains("nofill");
    }

    public static ResponseInfo response(String adapterClassName) {
        return new ResponseInfo(UUID.randomUUID().toString(), adapterClassName);
    }

    public static void failed(AdListener listener, LoadAdError error) {
        listener.onAdFailedToLoad(error);
        listener.onAdFailedToLoad(error.getCode());
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", response(null));
    }
}
