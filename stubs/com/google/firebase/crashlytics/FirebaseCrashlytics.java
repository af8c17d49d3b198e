// Stand-in for Firebase Crashlytics (crash reporting service): only the members this project calls, which it reaches
// by reflection. A run says whether the previous execution crashed through the system property
// "standin.crashlytics.previousExecutionCrashed" ("true"); custom keys are kept in memory.
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new ConcurrentHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        if (value == null) {
            customKeys.remove(key);
        } else {
            customKeys.put(key, value);
        }
    }

    public boolean didCrashOnPreviousExecution() {
        return Boolean.getBoolean("standin.crashlytics.previousExecutionCrashed");
    }
}
