// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onImpressionFired(View view);
}
