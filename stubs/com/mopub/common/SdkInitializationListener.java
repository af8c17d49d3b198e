// Stand-in for the MoPub SDK 5.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
