// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest() {}

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    /** Bids for the first size, on the main looper. */
    public void loadAd(DTBAdCallback callback) {
        SDKUtilities.post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "SDK not initialized"));
                return;
            }
            DTBAdSize size = sizes.isEmpty() ? null : sizes.get(0);
            String slot = size == null ? null : size.getSlotUUID();
            if (slot == null || slot.contains("nofill")) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid"));
                return;
            }
            int colon = slot.lastIndexOf(':');
            String pricePoint = colon >= 0 && colon < slot.length() - 1 ? slot.substring(colon + 1) : "p1";
            callback.onSuccess(new DTBAdResponse(size, pricePoint));
        });
    }
}
