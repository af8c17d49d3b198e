// Stand-in for the Bugsnag Android notifier (crash reporting service): only the member this project calls, which it
// reaches by reflection. Metadata is kept in memory by section and key.
package com.bugsnag.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Bugsnag {

    private static final Map<String, Map<String, Object>> METADATA = new ConcurrentHashMap<>();

    private Bugsnag() {
    }

    public static void addMetadata(String section, String key, Object value) {
        Map<String, Object> sectionMap = METADATA.computeIfAbsent(section, s -> new ConcurrentHashMap<>());
        if (value == null) {
            sectionMap.remove(key);
        } else {
            sectionMap.put(key, value);
        }
    }
}
