/*
 * Collects client-side bids for one ad unit from partners that are in client bidding mode and
 * whose bid config has an entry for that ad unit. Each invoke resets the auction clock. Each
 * partner's bidder network is then fetched and initialized in turn, and its slots are wrapped
 * together with the measured init time. The wrappers then run either concurrently, with a fixed
 * timeout per slot, or one after another against a shared, shrinking budget. Every slot yields one
 * ClientBidResult holding a prebid, an error or a timeout, with a latency that includes the
 * partner's init time.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.errors.InstanceError
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.toInitClientBidderPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ClientBidSlotWrapper
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The currentTime lambda is the only clock used for timeouts and latencies, so it can be replaced
 * to control timing; parallelComputation picks which of the two strategies resolveClientBid runs.
 */
internal class ClientBidResolver(
    private val adUnitId: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val configuration: SessionParamsRepository,
    private val currentTime: (() -> Long) = { System.currentTimeMillis() },
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
    private val parallelComputation: Boolean,
    private val adTypeLogger: AdTypeLogger
) {

    // Start of the auction clock for sequential mode; every later slot's timeout is measured from
    // here. It is reset on each invoke, so each auction gets the whole budget.
    private var startTime = currentTime()

    suspend operator fun invoke(partners: List<Partner>): List<ClientBidResult> {
        // Resetting here matters when the same resolver serves several auctions; without it,
        // getTimeLeft would keep counting from construction or from the previous auction.
        startTime = currentTime()
        return resolveClientBid(partners)
    }

    private suspend fun resolveClientBid(clientBidderPartners: List<Partner>): List<ClientBidResult> {
        val bids = mutableListOf<ClientBidResult>()
        if (parallelComputation) {
            bids.addAll(getClientBiddersParallel(clientBidderPartners))
        } else {
            bids.addAll(getClientBiddersSequential(clientBidderPartners))
        }
        return bids
    }

    private suspend fun getClientBiddersParallel(clientBidderPartners: List<Partner>): List<ClientBidResult> =
        coroutineScope {
            // Partners whose bidConfig is null or lacks this ad unit are dropped here, so they
            // produce no results at all, not even errors.
            val clientBidPartners =
                clientBidderPartners.filter { it.mode == PartnerMode.CLIENT_BIDDING && it.bidConfig?.containsKey(adUnitId) == true }

            val bidSlots: MutableList<ClientBidSlotWrapper> = mutableListOf()
            // Bidder networks are fetched and initialized one partner at a time, before any bid
            // request starts, and outside any timeout, so in this mode init time is not limited by
            // timeToWaitAuction.
            clientBidPartners.forEach {
                bidSlots.addAll(getBidSlotWrappers(it, ::getBidderNetwork))
            }
            // One coroutine per wrapper; inside it, slots still run one after another, each
            // getting the full timeToWaitAuction. awaitAll keeps wrapper order, and coroutineScope
            // cancels the siblings if one fails.
            bidSlots.map { bidSlotWrapper ->
                async {
                    buildList {
                        bidSlotWrapper.bidSlots.forEach { bidSlot ->
                            add(
                                getClientBidResultWithTimeout(
                                    clientBidderNetwork = bidSlotWrapper.bidderNetwork,
                                    slot = bidSlot,
                                    currentPartner = bidSlotWrapper.partner,
                                    timeoutResult = createTimeoutBidResult(
                                        bidSlotWrapper,
                                        bidSlot,
                                        configuration.initParams.timeToWaitAuction
                                    ),
                                    initTime = bidSlotWrapper.initTime
                                ) { configuration.initParams.timeToWaitAuction }
                            )
                        }
                    }
                }
            }.awaitAll().flatten()
        }

    // The reported latency is init time plus the whole timeout that was granted, e.g. 80 ms init
    // and a 1000 ms timeout give 1080 ms.
    private fun createTimeoutBidResult(
        bidSlotWrapper: ClientBidSlotWrapper,
        slot: BidSlot,
        auctionTimeout: Long
    ) = ClientBidResult(
        configuration = ClientBidConfiguration(
            bidderId = bidSlotWrapper.partner.id,
            bidderName = bidSlotWrapper.partner.name,
            slot
        ),
        value = InstanceError.Timeout.error(),
        latency = Duration.fromMilliseconds(bidSlotWrapper.initTime + auctionTimeout)
    )

    // Here startTime is set before partner init runs, so init time is taken out of the budget that
    // later slots get.
    private suspend fun getClientBiddersSequential(clientBidderPartners: List<Partner>): List<ClientBidResult> {
        val clientBidPartners =
            clientBidderPartners.filter { it.mode == PartnerMode.CLIENT_BIDDING && it.bidConfig?.containsKey(adUnitId) == true }

        val bidSlots: MutableList<ClientBidSlotWrapper> = mutableListOf()
        clientBidPartners.forEach {
            bidSlots.addAll(getBidSlotWrappers(it, ::getBidderNetwork))
        }

        // Slots run strictly in order, so a slow early bidder shrinks the time left for every slot
        // after it; the nested per-wrapper lists are logged before flattening.
        return bidSlots.map { bidSlotWrapper ->
            val bidResultList = mutableListOf<ClientBidResult>()
            for (bidSlot in bidSlotWrapper.bidSlots) {
                // The timeout comes from getTimeLeft when the request starts, while the timeout
                // result's latency uses the value computed just before. Once the budget is zero or
                // negative, withTimeoutOrNull returns null at once, so each remaining slot becomes
                // a timeout result without calling its bidder.
                val clientBidResultWithTimeout = getClientBidResultWithTimeout(
                    clientBidderNetwork = bidSlotWrapper.bidderNetwork,
                    slot = bidSlot,
                    currentPartner = bidSlotWrapper.partner,
                    timeoutResult = createTimeoutBidResult(bidSlotWrapper, bidSlot, getTimeLeft()),
                    initTime = bidSlotWrapper.initTime,
                    getTimeout = ::getTimeLeft
                )
                bidResultList.add(clientBidResultWithTimeout)
            }
            bidResultList
        }.apply { log { "ClientBids result ${this.joinToString(",")}" } }.flatten()
    }

    // One wrapper per bid slot list configured for this ad unit, once the partner's bidder network is ready.
    private suspend fun getBidSlotWrappers(
        partner: Partner,
        getBidderNetwork: suspend (Partner) -> Pair<Long, ClientBidderNetwork?>
    ): List<ClientBidSlotWrapper> {

        // A null network means the provider failed or the network is not a client bidder; the
        // partner then yields no wrappers.
        val (initTime, clientBidderNetwork) = getBidderNetwork(partner)

        return if (clientBidderNetwork != null && partner.bidConfig != null) {
            // bidConfig is a map keyed by ad unit id, so this filter leaves at most one entry, and
            // so at most one wrapper per partner.
            partner.bidConfig.filter {
                it.key == adUnitId
            }.values.map {
                ClientBidSlotWrapper(
                    partner = partner,
                    bidSlots = it,
                    bidderNetwork = clientBidderNetwork,
                    initTime = initTime
                )
            }

        } else listOf()
    }

    // Only the bid request runs under the timeout; when it expires, the prebuilt timeoutResult is
    // returned in place of a result.
    private suspend fun getClientBidResultWithTimeout(
        clientBidderNetwork: ClientBidderNetwork?,
        slot: BidSlot,
        currentPartner: Partner?,
        initTime: Long,
        timeoutResult: ClientBidResult,
        getTimeout: () -> Long,
    ): ClientBidResult = withTimeoutOrNull(getTimeout.invoke()) {
        // Both arguments come from a ClientBidSlotWrapper built in getBidSlotWrappers, where the
        // network was already checked for null.
        getClientBidResult(clientBidderNetwork!!, slot, currentPartner!!, initTime)
    } ?: timeoutResult

    // An adapter that cannot be created for the slot gives an InvalidConfiguration error whose
    // latency counts the init time only.
    private suspend fun getClientBidResult(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        partner: Partner,
        initTime: Long
    ) = when (val result =
        bidderAdapterFactory.create(clientBidderNetwork = clientBidderNetwork, bidSlot = bidSlot)) {
        is Either.Error -> ClientBidResult(
            ClientBidConfiguration(partner.id, partner.name, bidSlot = bidSlot),
            AdapterLoadError.InvalidConfiguration.toInstanceError().error(),
            Duration.fromMilliseconds(initTime)
        )

        is Either.Success -> {
            val bidsStartTime = currentTime()
            val bidNetworkResult = result.value.getBids()
            // Only the getBids call is timed; init time is added afterwards, e.g. 120 ms init plus
            // 300 ms of bidding gives a latency of 420 ms.
            val bidsDuration = Duration.fromMilliseconds(currentTime() - bidsStartTime)
            ClientBidResult(
                configuration = ClientBidConfiguration(
                    bidderId = partner.id,
                    bidderName = partner.name,
                    bidSlot = bidSlot
                ),
                value = getPrebid(partner, bidNetworkResult),
                latency = Duration.fromMilliseconds(bidsDuration.inMilliseconds() + initTime)
            )
        }
    }

    private fun getPrebid(
        partner: Partner,
        bidNetworkResult: Either<AdapterLoadError, BidNetwork>
    ): Either<InstanceError, Prebid> {
        // The adapter error is turned into an InstanceError and logged with the partner id, so
        // failed bids still appear in the results.
        return when (bidNetworkResult) {
            is Either.Error -> {
                val error = bidNetworkResult.error.toInstanceError()
                log { "${partner.id} $error" }
                error.error()
            }

            is Either.Success -> {
                // The bid params go through LocalParamsPrebidRepository.store, and whatever it
                // returns is what the Prebid carries.
                val params = LocalParamsPrebidRepository
                    .store(bidNetworkResult.value.params)
                Prebid(
                    partnerId = partner.id,
                    ecpm = bidNetworkResult.value.ecpm,
                    params = params,
                    type = bidNetworkResult.value.type
                ).success()
            }
        }
    }

    // Remaining auction time, measured from the start of the current auction.
    private fun getTimeLeft(): Long {
        // For example, with timeToWaitAuction at 1000 ms and 350 ms elapsed, 650 ms remain; once
        // more than the budget has elapsed, the value is negative.
        val elapsedAuctionTime = currentTime() - startTime
        return configuration.initParams.timeToWaitAuction - elapsedAuctionTime
    }

    // Returns the init duration in milliseconds paired with the ready network, or 0 and null when
    // the provider fails or the network cannot bid on the client side.
    private suspend fun getBidderNetwork(
        partner: Partner
    ): Pair<Long, ClientBidderNetwork?> =
        when (val result =
            cachingMediationNetworkWrapperProvider.get(partner.classname)) {
            is Either.Error -> Pair(0L, null)

            is Either.Success -> {
                // initIfRequired runs before the bidderNetwork property is read; the time it takes
                // becomes part of every latency reported for this partner.
                val initStartTime = currentTime()
                result.value.initIfRequired(
                    partner.toInitClientBidderPartner(),
                    application,
                    activityWeakReference
                )
                val initDuration = Duration.fromMilliseconds(currentTime() - initStartTime)

                log { "Bid ${partner.classname}" }
                // Only a ClientBidderNetwork can take part; any other network type is treated like
                // a provider failure.
                when (val bidderNetwork = result.value.bidderNetwork) {
                    is ClientBidderNetwork -> {
                        Pair(initDuration.inMilliseconds(), bidderNetwork)
                    }

                    else -> Pair(0L, null)
                }
            }
        }

    // Every message gets the "ClientBid: " prefix, and it is passed on as a lambda instead of a
    // finished string.
    private fun log(level: Level = Level.DEBUG, message: () -> String) =
        adTypeLogger.log(level) { "ClientBid: ${message()}" }
}
