/*
 * Picks one of two network property providers by the device's API level and forwards initialize,
 * close and getInfoMap to it unchanged, so callers see one provider whatever the platform.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import android.os.Build
import com.drabenex.android.xmediator.device_properties.device.network.service.NetworkProviderService
import com.drabenex.android.xmediator.device_properties.device.network.service.NetworkProviderServiceLegacy
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider

/**
 * Delegates to the network provider matching the device's API level
 *
 */
@Suppress("DEPRECATION")
class NetworkProvider : PropertyProvider {

    /**
     * Chosen once at construction: API 24 (N) and above use the callback-based service, and
     * anything older uses the broadcast-based one.
     */
    private val propertyProvider: PropertyProvider = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        NetworkProviderService()
    } else {
        NetworkProviderServiceLegacy()
    }

    override fun initialize(application: Application) = propertyProvider.initialize(application)
    override fun close() = propertyProvider.close()
    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?> = propertyProvider.getInfoMap(infoLevel)
}
