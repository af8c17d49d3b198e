package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A network whose auction runs on the ad server: it only supplies the params the server needs.
 */
interface ServerBidderNetwork {
    suspend fun createServerParams(): Either<AdapterLoadError, Map<String, String>>
}
