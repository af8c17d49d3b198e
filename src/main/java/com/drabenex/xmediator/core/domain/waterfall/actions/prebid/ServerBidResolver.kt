/*
 * Collects server-side bid parameters for a list of mediation partners. Each partner's network
 * wrapper is fetched by class name from the caching provider and initialized if needed, with the
 * init time measured through the injected clock. Partners whose lookup fails, or whose bidder
 * network is not a ServerBidderNetwork, are dropped. The remaining networks build their server
 * params concurrently, and the results keep partner order, each tagged with the partner's id and
 * name.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBid
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ServerBidWrapper
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The clock is injectable so that init durations come from whatever millisecond source is
 * supplied.
 */
internal class ServerBidResolver(
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val currentTime: () -> Long = System::currentTimeMillis,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
) {

    suspend operator fun invoke(
        partners: List<Partner>
    ): List<ServerBidResult> {
        return resolveServerBid(
            partners
        )
    }

    private suspend fun resolveServerBid(
        serverBidderPartners: List<Partner>
    ): List<ServerBidResult> = coroutineScope {
        // mapNotNull calls getServerBidderNetwork for one partner after another, so
        // initializations run sequentially and only the param building below runs in parallel; an
        // empty partner list yields an empty result.
        serverBidderPartners.mapNotNull {
            getServerBidderNetwork(it)
        }.map { bidderNetworkResult ->
            async {
                // Holds one ServerBid for each server param the network returns.
                ServerBidResult(
                    ServerBidConfiguration(
                        bidderId = bidderNetworkResult.partner.id,
                        bidderName = bidderNetworkResult.partner.name,
                    ),
                    bidderNetworkResult.serverBidderNetwork.createServerParams().map(::ServerBid)
                )
            }
        }
            .awaitAll()
    }

    private suspend fun getServerBidderNetwork(partner: Partner): ServerBidWrapper? {
        val mediationNetworkWrapper =
            cachingMediationNetworkWrapperProvider[partner.classname].getOrElse {
                return null
            }

        // Time spent initializing the network, in milliseconds, paired with the init result
        val startTimeMillis = currentTime()
        val initResult = mediationNetworkWrapper.initIfRequired(
            partner = partner.toInitPartner(),
            application = application,
            activityWeakReference = activityWeakReference
        )
        // For example, a start of 1000 and an end of 1250 give a Duration of 250 ms.
        val initMeasure = Pair(
            Duration.fromMilliseconds(currentTime() - startTimeMillis),
            initResult
        )

        val network = mediationNetworkWrapper.bidderNetwork
        // Initialization has already run by this point, even for networks that are filtered out
        // here.
        return if (network is ServerBidderNetwork) {
            ServerBidWrapper(partner, network, initMeasure.first.inMilliseconds())
        } else {
            null
        }
    }
}
