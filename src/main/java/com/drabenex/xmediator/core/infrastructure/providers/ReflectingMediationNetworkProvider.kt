package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Finds a network by its class name and creates it with its constructor without arguments. A
 * class that is absent, cannot be created or is no MediationNetwork gives InvalidClassname.
 */
internal class ReflectingMediationNetworkProvider : MediationNetworkProvider {

    override fun get(classname: String): Either<AdapterLoadError, MediationNetwork> =
        try {
            val network = Class.forName(classname).getDeclaredConstructor().newInstance()
            if (network is MediationNetwork) Either.Success(network)
            else Either.Error(AdapterLoadError.InvalidClassname)
        } catch (e: ReflectiveOperationException) {
            Either.Error(AdapterLoadError.InvalidClassname)
        } catch (e: LinkageError) {
            Either.Error(AdapterLoadError.InvalidClassname)
        }
}
