// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads.mediation;

/** The app's request as handed to a custom event. */
public interface MediationAdRequest {
}
