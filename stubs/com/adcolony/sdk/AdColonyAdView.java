// Stand-in for the AdColony SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a zone id containing "nofill" gets no fill; an app id containing "fail" fails to configure.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.TextView;

/** A plain banner view; a click on it is reported to its listener. */
public class AdColonyAdView extends TextView {
    private final String zoneId;
    private final AdColonyAdSize adSize;
    private AdColonyAdViewListener listener;

    AdColonyAdView(Context context, String zoneId, AdColonyAdSize adSize, AdColonyAdViewListener listener) {
        super(context);
        this.zoneId = zoneId;
        this.adSize = adSize;
        this.listener = listener;
        setText("Test ad " + adSize.getWidth() + "x" + adSize.getHeight());
        setOnClickListener(v -> {
            if (this.listener != null) this.listener.onClicked(this);
        });
    }

    public String getZoneID() { return zoneId; }

    public AdColonyAdSize getAdSize() { return adSize; }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
