/*
 * Declares a suspendable, callable action that produces one BidResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult

internal interface GetBids {
    suspend operator fun invoke(): BidResult
}
