/*
 * Pairs per-instance waterfall results with an extra results map, empty by default.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class WaterfallReport(
    val instances: List<InstanceResult>,
    val results: Map<String, Any> = emptyMap()
)
