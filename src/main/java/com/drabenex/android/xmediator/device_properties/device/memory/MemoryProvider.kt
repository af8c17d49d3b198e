/*
 * Combines ActivityManager memory info with Runtime heap figures into one map. The device part is
 * dropped when no ActivityManager is held, which is the case before initialize and after close.
 */
package com.drabenex.android.xmediator.device_properties.device.memory

import android.app.ActivityManager
import android.app.Application
import android.content.Context

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

/**
 * Device memory (total, available, low-memory threshold) and this app's heap (used, free
 * percentage, max), read fresh on every call. Sizes are in megabytes.
 */
class MemoryProvider : PropertyProvider {

    private var activityManager: ActivityManager? = null

    override fun initialize(application: Application) {
        // The safe cast leaves the manager null if the service is not an ActivityManager.
        activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?> {
        val deviceInfo = activityManager?.let { manager ->
            val memoryInfo = ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
            mapOf(
                Key.MEMORY_TOTAL.key() to memoryInfo.totalMem.toMegabytes(),
                Key.MEMORY_FREE.key() to memoryInfo.availMem.toMegabytes(),
                Key.MEMORY_THRESHOLD.key() to memoryInfo.threshold.toMegabytes()
            )
        } ?: emptyMap()

        val runtime = Runtime.getRuntime()
        // Heap in use is the allocated heap minus the free part of that allocation.
        val used = runtime.totalMemory() - runtime.freeMemory()
        val max = runtime.maxMemory()
        val appInfo = mapOf(
            Key.MEMORY_APP_USAGE.key() to used.toMegabytes(),
            Key.MEMORY_APP_FREE_PERCENTAGE.key() to if (max > 0) ((max - used) * 100 / max).toInt() else null,
            Key.MEMORY_APP_MAX.key() to max.toMegabytes()
        )
        return deviceInfo + appInfo
    }

    override fun close() {
        activityManager = null
    }

    /**
     * Integer division truncates, so 1.5 MB in bytes reports as 1.
     */
    private fun Long.toMegabytes(): Int = (this / (1024 * 1024)).toInt()
}
