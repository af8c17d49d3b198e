// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A filled fullscreen ad; show() presents it once through {@link AdColonyInterstitialActivity}. */
public final class AdColonyInterstitial {
    static final Map<String, AdColonyInterstitial> SHOWING = new HashMap<>();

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
        String id = UUID.randomUUID().toString();
        SHOWING.put(id, this);
        if (!AdColony.startAd(id)) {
            SHOWING.remove(id);
            return false;
        }
        shown = true;
        return true;
    }

    void opened() {
        if (listener != null) listener.onOpened(this);
    }

    void clicked() {
        if (listener != null) listener.onClicked(this);
    }

    void closed() {
        AdColony.reward(zoneId);
        if (listener != null) listener.onClosed(this);
    }
}
