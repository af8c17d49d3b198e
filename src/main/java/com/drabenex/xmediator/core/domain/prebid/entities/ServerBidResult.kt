/*
 * Pairs a server bid configuration with either the adapter load error or the bid it produced.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class ServerBidResult(
    val configuration: ServerBidConfiguration,
    val value: Either<AdapterLoadError, ServerBid>
)
