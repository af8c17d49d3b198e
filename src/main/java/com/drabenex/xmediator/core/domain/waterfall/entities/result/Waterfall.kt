/*
 * Describes a waterfall: its adapter configurations and confidence threshold and timeout.
 * Auto-refresh defaults to 30,000 and the notification URL to null.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

data class Waterfall(
    val instances: List<WaterfallAdapterConfiguration>,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: Long = 30_000L,
    val notificationUrl: String? = null
)
