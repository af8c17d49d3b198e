/*
 * Reaches Firebase Crashlytics through reflection, so this class works whether or not that library
 * is present. The singleton is looked up lazily once. The setCustomKey method is cached after its
 * first lookup, while didCrashOnPreviousExecution is looked up again on every call. Any reflection
 * failure turns into null or false.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

// Crashlytics is accessed through reflection; every call is a no-op when it is not available.
class FirebaseHelper {

    /**
     * Invokes the static getInstance with a null receiver; lazy caches the result, so a failed
     * lookup stays null for the life of this helper.
     */
    private val firebaseInstance: Any? by lazy {
        try {
            Class.forName(FIREBASE_CLASSNAME).getMethod("getInstance").invoke(null)
        } catch (e: Exception) {
            null
        }
    }

    private val firebaseSetCustomKeyMethod: Method? by lazy {
        try {
            firebaseInstance?.javaClass?.getMethod("setCustomKey", String::class.java, String::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private val firebaseDidCrashOnPreviousExecutionMethod: Method?
        get() = try {
            firebaseInstance?.javaClass?.getMethod("didCrashOnPreviousExecution")
        } catch (e: Exception) {
            null
        }

    fun setCustomKey(key: String, value: String?) {
        // runCatching swallows invocation errors, and a null value is passed to Crashlytics as is.
        runCatching { firebaseSetCustomKeyMethod?.invoke(firebaseInstance, key, value) }
    }

    fun didCrashOnPreviousExecution(): Boolean {
        return try {
            // A null or non-Boolean result counts as no crash.
            firebaseDidCrashOnPreviousExecutionMethod?.invoke(firebaseInstance) as? Boolean ?: false
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private const val FIREBASE_CLASSNAME = "com.google.firebase.crashlytics.FirebaseCrashlytics"
    }
}
