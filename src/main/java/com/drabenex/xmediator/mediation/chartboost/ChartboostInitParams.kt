/*
 * Parses the Chartboost init settings from a string map. It returns the typed params on success,
 * or logs the raw map and returns InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String,
    val verbose: Boolean,
    val initTimeout: Long
) {
    companion object {
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, ChartboostInitParams> {
            params?.let {

                val chartBoostAppId: String? = it["app_id"]
                val chartBoostAppSignature: String? = it["app_signature"]
                // verbose is optional: a missing key gives false, and only "true" in any letter
                // case gives true.
                val verbose: Boolean = it["verbose"]?.toBoolean() ?: false
                val initTimeout: Long? = it["init_timeout"]?.toLongOrNull()

                // app_id and app_signature must be non-blank, and init_timeout must parse as a
                // Long. For example, "5000" passes, but "5s" or a missing key falls through to the
                // error below.
                if (!chartBoostAppId.isNullOrBlank() && !chartBoostAppSignature.isNullOrBlank() && initTimeout != null) {
                    return ChartboostInitParams(
                        appId = chartBoostAppId,
                        appSignature = chartBoostAppSignature,
                        verbose = verbose,
                        initTimeout = initTimeout
                    ).success()
                }
            }

            // Reached both when params is null and when any required value fails the check.
            XMediatorLogger.error { "(Chartboost) init: error $params" }

            return AdapterLoadError.InvalidConfiguration.error()
        }
    }
}
