// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
