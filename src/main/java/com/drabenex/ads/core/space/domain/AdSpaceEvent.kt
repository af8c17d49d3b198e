package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

/**
 * One event of an ad space, with the configuration it belongs to and its tracking properties.
 */
data class AdSpaceEvent(
    val type: AdSpaceEventType,
    val adConfig: AdSpaceConfiguration,
    val extraTrackingProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties,
) {
    /**
     * The given properties win over existing ones with the same key.
     */
    fun append(properties: CustomTrackingProperties): AdSpaceEvent =
        copy(extraTrackingProperties = extraTrackingProperties plus properties)

    fun hasAnyTypeOf(vararg types: AdSpaceEventType): Boolean = type in types
}
