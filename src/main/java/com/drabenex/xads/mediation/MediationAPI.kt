package com.drabenex.xads.mediation

/**
 * What the banner mediators exchange with the app's prebid service.
 */
object MediationAPI {

    /**
     * Fetches bids for the given prebid keys; the DFP and XMediator banners call it before loading.
     */
    interface XPredidService {
        suspend fun getBids(mediationPrebidConfiguration: MediationPrebidConfiguration): MediationPrebidResults
    }

    data class MediationPrebidConfiguration(val prebidKeys: Map<String, String>)

    data class MediationPrebidResults(val mediationBids: List<MediationBid>)

    sealed class MediationBid {
        abstract val prebidderId: String

        data class SuccessMediationBid(
            override val prebidderId: String,
            val cpm: Double?,
            val bidDictionary: Map<String, Any>
        ) : MediationBid()

        data class FailedMediationBid(
            override val prebidderId: String,
            val reason: String
        ) : MediationBid()
    }
}
