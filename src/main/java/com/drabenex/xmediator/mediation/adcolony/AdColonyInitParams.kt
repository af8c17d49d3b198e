package com.drabenex.xmediator.mediation.adcolony

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The AdColony app the SDK is configured with.
 */
internal data class AdColonyInitParams(val appId: String) {

    companion object {
        /**
         * A missing or blank app_id gives InvalidConfiguration.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, AdColonyInitParams> =
            params["app_id"]?.takeIf { it.isNotBlank() }?.let {
                success(AdColonyInitParams(it))
            } ?: error(AdapterLoadError.InvalidConfiguration)
    }
}
