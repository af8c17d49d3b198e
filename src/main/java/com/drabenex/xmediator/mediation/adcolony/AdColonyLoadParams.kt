/*
 * Reads the zone an AdColony instance loads from out of its string params, returning an Either
 * instead of throwing.
 */
package com.drabenex.xmediator.mediation.adcolony

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The AdColony zone an instance loads from.
 */
internal data class AdColonyLoadParams(val zoneId: String) {

    companion object {
        /**
         * A missing or blank zone_id gives InvalidConfiguration.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, AdColonyLoadParams> =
            params["zone_id"]?.takeIf { it.isNotBlank() }?.let {
                // The zone is stored exactly as given, surrounding spaces included, because takeIf
                // only checks for blankness and does not trim.
                success(AdColonyLoadParams(it))
            } ?: error(AdapterLoadError.InvalidConfiguration)
    }
}
