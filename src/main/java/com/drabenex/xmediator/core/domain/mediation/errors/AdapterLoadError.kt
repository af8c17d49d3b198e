package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.domain.core.errors.InstanceError

/**
 * Why a network could not be initialized, configured or loaded. Each case has its InstanceError
 * counterpart (see toInstanceError).
 */
sealed class AdapterLoadError {
    object Timeout : AdapterLoadError()

    object InitTimeout : AdapterLoadError()

    object InvalidClassname : AdapterLoadError()

    object UnsupportedType : AdapterLoadError()

    object InitializationFailed : AdapterLoadError()

    object InvalidConfiguration : AdapterLoadError()

    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : AdapterLoadError()

    data class Skipped(val reason: String) : AdapterLoadError()

    override fun toString(): String = toInstanceError().message
}

/**
 * The instance params of the waterfall entry are what an InvalidConfiguration refers to.
 */
fun AdapterLoadError.toInstanceError(): InstanceError =
    when (this) {
        AdapterLoadError.Timeout -> InstanceError.Timeout
        AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
        AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
        AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
        AdapterLoadError.InitializationFailed -> InstanceError.InitializationFailed
        AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("params")
        is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(adapterCode, errorName, reason)
        is AdapterLoadError.Skipped -> InstanceError.Skipped(reason)
    }
