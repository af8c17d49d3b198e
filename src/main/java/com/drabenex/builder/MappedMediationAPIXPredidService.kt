/*
 * Bridges the mediation layer's prebid interface to an embedded PrebidService by converting each
 * request's configuration, fetching bids, and converting the results back to the mediation result
 * type.
 */
package com.drabenex.builder

import com.drabenex.ads.prebid.PrebidService
import com.drabenex.xads.mediation.MediationAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MappedMediationAPIXPredidService(
    private val embeddedPrebidService: PrebidService
) : MediationAPI.XPredidService {

    override suspend fun getBids(mediationPrebidConfiguration: MediationAPI.MediationPrebidConfiguration): MediationAPI.MediationPrebidResults {
        // Conversion and the bid call both run on Dispatchers.IO, and the caller resumes with the
        // converted results.
        return withContext(Dispatchers.IO) {
            val configuration = mediationPrebidConfiguration.toPrebidConfiguration()
            embeddedPrebidService.getBids(configuration)
                .toMediationAPIMediationPrebidResults()
        }
    }

}
