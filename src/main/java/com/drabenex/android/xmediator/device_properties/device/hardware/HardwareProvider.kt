/*
 * Reports device build identifiers on every call and screen metrics captured at initialize. The
 * info level is ignored, so every level gets the same map.
 */
package com.drabenex.android.xmediator.device_properties.device.hardware

import android.app.Application
import android.os.Build

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

/**
 * Device make, model, hardware name and screen size in pixels and density; the screen is read
 * once per initialize.
 */
class HardwareProvider : PropertyProvider {

    /**
     * Empty until initialize and again after close; getInfoMap then returns only the build fields.
     */
    private var screenInfo: Map<String, Any> = emptyMap()

    override fun initialize(application: Application) {
        val metrics = application.resources.displayMetrics
        screenInfo = mapOf(
            Key.HARDWARE_DENSITY_DPI.key() to metrics.densityDpi,
            Key.HARDWARE_PIXELS_HEIGHT.key() to metrics.heightPixels,
            Key.HARDWARE_PIXELS_WIDTH.key() to metrics.widthPixels
        )
    }

    /**
     * Null build fields become empty strings, so those three keys always hold a string.
     */
    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?> =
        mapOf(
            Key.HARDWARE_BRAND.key() to Build.BRAND.orEmpty(),
            Key.HARDWARE_MODEL.key() to Build.MODEL.orEmpty(),
            Key.HARDWARE_HWD.key() to Build.HARDWARE.orEmpty()
        ) + screenInfo

    override fun close() {
        screenInfo = emptyMap()
    }
}
