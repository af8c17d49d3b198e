// Stand-in for the Fyber Marketplace (Inneractive) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a spot id containing "nofill" gets no fill; an app id containing "fail" fails to initialize.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdRequest {
    private final String spotId;
    private String keywords;
    private boolean muteVideo;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() { return spotId; }

    public String getKeywords() { return keywords; }

    public void setKeywords(String keywords) { this.keywords = keywords; }

    public boolean getMuteVideo() { return muteVideo; }

    public void setMuteVideo(boolean muteVideo) { this.muteVideo = muteVideo; }
}
