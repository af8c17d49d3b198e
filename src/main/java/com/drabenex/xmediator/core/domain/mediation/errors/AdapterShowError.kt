package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Why a network could not show a loaded ad.
 */
sealed class AdapterShowError {
    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : AdapterShowError()
}
