package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.errors.InstanceError

/**
 * What happened to one waterfall instance: it filled, it failed (or was skipped) with a cause, or
 * it was never tried because an earlier one filled.
 */
sealed class InstanceResult {
    abstract val instance: InstanceInformation

    data class Success(
        override val instance: InstanceInformation,
        val latency: Duration,
        val creativeId: String?
    ) : InstanceResult()

    data class Failure(
        override val instance: InstanceInformation,
        val latency: Duration,
        val cause: InstanceError
    ) : InstanceResult()

    data class Unused(override val instance: InstanceInformation) : InstanceResult()
}
