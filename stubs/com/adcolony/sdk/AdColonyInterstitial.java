// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

import standin.StandInAdActivity;

/** A filled fullscreen ad; show() presents it once through {@link StandInAdActivity} (Close rewards). */
public final class AdColonyInterstitial implements StandInAdActivity.Presentation {

    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() { return zoneId; }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public AdColonyInterstitialListener getListener() { return listener; }

    /** A shown ad expires. */
    public boolean isExpired() { return shown; }

    public boolean show() {
        if (shown) return false;
        if (!AdColony.startAd(this)) return false;
        shown = true;
        return true;
    }

    @Override
    public void shown() {
        if (listener != null) listener.onOpened(this);
    }

    @Override
    public void clicked() {
        if (listener != null) listener.onClicked(this);
    }

    @Override
    public void dismissed() {
        AdColony.reward(zoneId);
        if (listener != null) listener.onClosed(this);
    }
}
