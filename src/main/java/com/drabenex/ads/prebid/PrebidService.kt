package com.drabenex.ads.prebid

import com.drabenex.ads.prebid.domain.PrebidResults

/**
 * Asks the bidders for bids; each bidder answers with a success or a failure.
 */
interface PrebidService {
    suspend fun getBids(config: PrebidConfiguration): PrebidResults
}
