package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * What XMediatorSdk.initialize reports: one NetworkInitResult per partner started early, or why
 * nothing was started.
 */
sealed class InitResult {

    data class Success(val results: List<NetworkInitResult>) : InitResult()

    sealed class Error : InitResult() {
        /** initialize was called before; the SDK starts once. */
        object ReInit : Error() {
            override fun toString() = "ReInit"
        }

        /** The init configuration could not be fetched from the ad server. */
        object RequestFailed : Error() {
            override fun toString() = "RequestFailed"
        }
    }
}
