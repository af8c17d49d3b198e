// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<String, List<String>> customTargeting;
    private final List<String> testDevices;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new HashMap<>(builder.customTargeting);
        testDevices = new ArrayList<>(builder.testDevices);
    }

    public static final class Builder {
        private final Map<String, List<String>> customTargeting = new HashMap<>();
        private final List<String> testDevices = new ArrayList<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, java.util.Collections.singletonList(value));
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
