/*
 * Builds a Mediator for a server name by looking up its factory function in the injected map and
 * calling it with the shared prebid service.
 */
package com.drabenex.xads.mediation.domain

import com.drabenex.xads.mediation.MediationAPI

class MediatorFactory(
    private val mediatorFactoryMapper: Map<String, (MediationAPI.XPredidService) -> Mediator>,
    private val prebidService: MediationAPI.XPredidService
) {
    fun create(server: String): Mediator? = provideMediatorOrReturnDefault(server)

    private fun provideMediatorOrReturnDefault(server: String): Mediator? {
        var mediator: Mediator? = null
        // A name with no entry leaves mediator null; a matched name runs its factory again on
        // every call.
        if (mediatorFactoryMapper[server] != null) mediator = mediatorFactoryMapper[server]?.invoke(prebidService)
        return mediator
    }
}
