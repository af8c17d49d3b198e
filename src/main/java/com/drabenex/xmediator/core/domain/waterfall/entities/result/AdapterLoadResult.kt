/*
 * Models one adapter load attempt as either a success, which holds the loaded adapter and an
 * optional creative id, or a failure, which holds the load error. Both record latency and turn
 * into an InstanceResult report once paired with that adapter's waterfall configuration.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

sealed class AdapterLoadResult {
    data class Success(
        val latency: Duration,
        val adapter: Loadable,
        val creativeId: String?
    ) : AdapterLoadResult() {
        /**
         * Takes the adapter details from the configuration and the timing and creative id from
         * this result.
         */
        internal fun toSuccessReport(config: WaterfallAdapterConfiguration): InstanceResult.Success {
            return InstanceResult.Success(config.toAdapterInformation(), latency, creativeId)
        }
    }

    data class Failure(
        val latency: Duration,
        val adapterLoadError: AdapterLoadError
    ) : AdapterLoadResult() {
        /**
         * Converts the adapter-level error into the instance error type used in reports and keeps
         * the measured latency.
         */
        internal fun toFailureReport(config: WaterfallAdapterConfiguration): InstanceResult.Failure {
            return InstanceResult.Failure(
                config.toAdapterInformation(),
                latency,
                adapterLoadError.toInstanceError()
            )
        }
    }
}
