// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public String getSlotUUID() { return slotUUID; }

    public boolean isInterstitialAd() { return false; }

    public boolean isVideo() { return false; }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(9999, 9999, slotUUID);
        }

        @Override
        public boolean isInterstitialAd() { return true; }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
            super(playerWidth, playerHeight, slotUUID);
        }

        @Override
        public boolean isVideo() { return true; }
    }
}
