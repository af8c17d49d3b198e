/*
 * Holds the identifiers attached to tracked events. The adapter id stays fixed for the life of the
 * instance. Each increment draws a fresh lifecycle id and bumps the counter, so all events from
 * one load cycle share the same id.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2

import com.drabenex.ads.core.space.domain.CustomTrackingProperties

import java.util.UUID

class AdapterLifecycle {
    private var adapterId: UUID = UUID.randomUUID()
    private var lifecycleId: UUID = UUID.randomUUID()
    private var lifecycleCounter: Int = 0

    fun getTrackingProperties() = CustomTrackingProperties.from(
        mapOf(
            "adapter_id" to adapterId.toString(),
            "lifecycle_id" to lifecycleId.toString(),
            "lifecycle_counter" to lifecycleCounter,
        )
    )

    /**
     * The counter starts at 0, so the first load cycle is reported as 1.
     */
    fun increment() {
        lifecycleId = UUID.randomUUID()
        lifecycleCounter++
    }
}
