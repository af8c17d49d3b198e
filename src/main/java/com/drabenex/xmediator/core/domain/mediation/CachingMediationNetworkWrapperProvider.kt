package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one wrapper per classname, so a network is found and initialized once and then shared by
 * initialization, bidding and every ad. A classname that cannot be resolved is not cached.
 */
class CachingMediationNetworkWrapperProvider(
    private val mediationNetworkProvider: MediationNetworkProvider,
    private val mediationNetworkWrapperFactory: MediationNetworkWrapperFactory
) {
    private val wrappers = ConcurrentHashMap<String, MediationNetworkWrapper>()

    @Synchronized
    operator fun get(classname: String): Either<AdapterLoadError, MediationNetworkWrapper> {
        wrappers[classname]?.let { return Either.Success(it) }
        return mediationNetworkProvider.get(classname)
            .map { network -> mediationNetworkWrapperFactory.create(network) }
            .also { if (it is Either.Success) wrappers[classname] = it.value }
    }
}
