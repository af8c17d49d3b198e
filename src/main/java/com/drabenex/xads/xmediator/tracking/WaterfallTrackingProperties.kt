package com.drabenex.xads.xmediator.tracking

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * The waterfall as tracked: the classes tried in order and, when one filled, its network, class,
 * position, eCPM, latency and creative.
 */
fun WaterfallResult.toCustomTrackingProperties(): CustomTrackingProperties {
    val properties = mutableMapOf<String, Any>(
        "waterfall_classnames" to instances.joinToString(",") { it.instance.classname }
    )
    val position = instances.indexOfFirst { it is InstanceResult.Success }
    (instances.getOrNull(position) as? InstanceResult.Success)?.let { filled ->
        properties["network"] = filled.instance.name
        properties["network_classname"] = filled.instance.classname
        properties["waterfall_position"] = position
        properties["estimated_ecpm"] = filled.instance.ecpm
        properties["latency"] = filled.latency.inMilliseconds()
        filled.creativeId?.let { properties["creative_id"] = it }
    }
    return CustomTrackingProperties.from(properties)
}

/**
 * The error text of a failed show: network, adapter code and error name; a missing part shows as
 * "null".
 */
fun getErrorString(network: String, adapterCode: Int?, errorName: String?): String =
    "${network}_${adapterCode}_${errorName}"
