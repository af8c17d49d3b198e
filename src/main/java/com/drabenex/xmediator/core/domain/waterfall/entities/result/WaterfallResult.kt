/*
 * Per-instance results of a waterfall, plus untyped extras that default to empty.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class WaterfallResult(
    val instances: List<InstanceResult>,
    val extras: Map<String, Any> = emptyMap()
)
