/*
 * Counts started activities through lifecycle callbacks registered in initialize and reports
 * foreground or background from that count. The process importance read at initialize covers
 * activities already started at that point, which the count cannot see; the first stop clears it.
 * close unregisters the callbacks but keeps both the count and the flag.
 */
package com.drabenex.android.xmediator.device_properties.device.lifecycle

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Bundle

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import java.util.concurrent.atomic.AtomicInteger

/**
 * Whether the app is in the foreground: at least one of its activities is started. Before the
 * first activity stops, the process state read at initialize also counts, for activities started
 * before the callbacks were registered.
 */
class LifecycleProvider : PropertyProvider {

    /**
     * Atomic, so updates from the callbacks and reads in getInfoMap need no lock.
     */
    private val startedActivities = AtomicInteger(0)
    @Volatile
    private var visibleAtInitialize = false
    private var application: Application? = null

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivities.incrementAndGet()
        }

        override fun onActivityStopped(activity: Activity) {
            // Clamped at zero: an activity started before registration is stopped without a
            // counted start, and would otherwise drive the count negative.
            startedActivities.updateAndGet { if (it > 0) it - 1 else 0 }
            // From the first stop on, only the count decides visibility.
            visibleAtInitialize = false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun initialize(application: Application) {
        this.application = application
        // Read before registering, so the flag reflects the process state at that moment.
        visibleAtInitialize = isProcessVisible()
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?> =
        mapOf(Key.LIFECYCLE_APP_VISIBILITY.key() to if (startedActivities.get() > 0 || visibleAtInitialize) FOREGROUND else BACKGROUND)

    override fun close() {
        application?.unregisterActivityLifecycleCallbacks(callbacks)
        application = null
    }

    /**
     * Importance at or below IMPORTANCE_VISIBLE, which includes the foreground level, counts as
     * visible; any exception reads as not visible.
     */
    private fun isProcessVisible(): Boolean = try {
        val state = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(state)
        state.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    } catch (e: Exception) {
        false
    }

    private companion object {
        const val FOREGROUND = "foreground"
        const val BACKGROUND = "background"
    }
}
