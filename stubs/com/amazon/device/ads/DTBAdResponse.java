// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A won bid: its "amznslots" custom param carries the price-point tag. */
public final class DTBAdResponse {
    private final DTBAdSize size;
    private final String pricePoint;
    private final String tag;

    DTBAdResponse(DTBAdSize size, String pricePoint) {
        this.size = size;
        this.pricePoint = pricePoint;
        if (size.isVideo()) tag = "v_" + pricePoint;
        else if (size.isInterstitialAd()) tag = "ointerstitial" + pricePoint;
        else tag = "o" + size.getWidth() + "x" + size.getHeight() + pricePoint;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        Map<String, List<String>> params = new HashMap<>();
        params.put("amznslots", Collections.singletonList(tag));
        return params;
    }

    public String getPricePoints(DTBAdSize adSize) { return pricePoint; }

    String getBidInfo() { return "bid:" + size.getSlotUUID() + ":" + tag; }
}
