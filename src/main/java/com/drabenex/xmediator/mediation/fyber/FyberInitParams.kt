/*
 * Reads the Fyber app id from a partner's string params into an Either, so a bad configuration is
 * reported instead of thrown.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The Fyber app the SDK starts with.
 */
internal data class FyberInitParams(val appId: String) {
    companion object {
        /**
         * A missing or blank app_id gives InvalidConfiguration.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, FyberInitParams> =
            params["app_id"]?.takeIf { it.isNotBlank() }?.let {
                // The id is kept untrimmed, because takeIf only rejects blank values.
                success(FyberInitParams(it))
            } ?: error(AdapterLoadError.InvalidConfiguration)
    }
}
