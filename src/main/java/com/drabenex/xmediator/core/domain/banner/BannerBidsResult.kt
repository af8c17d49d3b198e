/*
 * Banner extension that logs the bidding call, then returns getBidsDefault's result unchanged.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult

internal suspend fun Banner.bidsResult(): BidResult {
    log { BiddingCalledLog() }
    return getBidsDefault()
}
