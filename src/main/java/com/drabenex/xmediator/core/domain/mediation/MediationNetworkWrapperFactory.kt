/*
 * Builds wrappers that all share the dispatchers given to this factory.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers

class MediationNetworkWrapperFactory(private val dispatchers: CoroutineDispatchers) {

    fun create(network: MediationNetwork): MediationNetworkWrapper =
        MediationNetworkWrapper(network, dispatchers)
}
