// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd extends BaseInterstitialAd {
    public InterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(AdRequest adRequest) {
        requestAd();
    }
}
