// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

public final class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() { return zoneId; }
}
