package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Gives the network a partner's classname names.
 */
interface MediationNetworkProvider {
    fun get(classname: String): Either<AdapterLoadError, MediationNetwork>
}
