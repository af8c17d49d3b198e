/*
 * Reads the Chartboost ad location from the load params map. It fails with InvalidConfiguration
 * when ad_location is missing, empty or only whitespace.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class ChartboostLoadParams(
    val adLocation: String
) {
    companion object {

        /**
         * Unlike the init parser, this one takes a non-null map and logs nothing on failure.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostLoadParams> {
            val adLocation: String? = params["ad_location"]

            return if (!adLocation.isNullOrBlank()) {
                ChartboostLoadParams(adLocation).success()
            } else {
                AdapterLoadError.InvalidConfiguration.error()
            }
        }
    }
}
