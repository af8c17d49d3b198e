package com.drabenex.xads.xmediator

import android.app.Application
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider

/**
 * The reading of the device properties that change while the app runs, taken at the last refresh.
 */
@Volatile
private var dynamicDeviceProperties: Map<String, Any> = emptyMap()

/**
 * The user's segment values become custom device properties, so XMediator's requests carry them.
 * The providers themselves are started by XMediator's initialization.
 */
@Suppress("UNUSED_PARAMETER")
fun devicePropertiesInit(application: Application, customSegmentProperties: CustomSegmentProperties) {
    // Stored as a set of strings, the form the requests' segmentation reads the tag_* properties in.
    customSegmentProperties.properties.forEach { (key, value) -> DeviceProperties.addCustomProperty(key to setOf(value)) }
}

/**
 * Reads network, memory and app visibility again; called when a load starts, so the load's events
 * describe the device at that time.
 */
fun refreshProperties() {
    dynamicDeviceProperties = DeviceProperties
        .getInfoMap(listOf(NetworkProvider::class, MemoryProvider::class, LifecycleProvider::class))
        .filterValues { it != null }
        .mapValues { it.value!! }
}

/**
 * Load results and impressions carry the last reading; other events carry none.
 */
fun AdSpaceEventType.getDynamicDeviceProperties(): CustomTrackingProperties =
    when (this) {
        AdSpaceEventType.LOADED,
        AdSpaceEventType.FAILED_LOAD,
        AdSpaceEventType.IMPRESSION -> CustomTrackingProperties.from(dynamicDeviceProperties)
        else -> CustomTrackingProperties.emptyTrackingProperties
    }
