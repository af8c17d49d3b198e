// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {}

    public void onOpened(AdColonyAdView ad) {}

    public void onClosed(AdColonyAdView ad) {}

    public void onClicked(AdColonyAdView ad) {}
}
