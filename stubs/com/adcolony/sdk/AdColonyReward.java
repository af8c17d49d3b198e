// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

public final class AdColonyReward {
    private final String zoneId;
    private final boolean success;

    AdColonyReward(String zoneId, boolean success) {
        this.zoneId = zoneId;
        this.success = success;
    }

    public String getZoneID() { return zoneId; }

    public boolean success() { return success; }
}
