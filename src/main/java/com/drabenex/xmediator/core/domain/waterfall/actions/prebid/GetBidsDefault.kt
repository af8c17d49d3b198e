/*
 * Collects prebid bids for one ad unit by resolving client-side and server-side bidding partners
 * concurrently and merging both outcomes into a single BidResult. Partners are read from the
 * session configuration on every call, so changes there take effect on the next invocation. Both
 * resolvers are built once per instance and share the time source, application and activity
 * reference. Instances come only from create, because the constructor is private.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class GetBidsDefault private constructor(
    private val adUnitId: String,
    private val configuration: SessionParamsRepository,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val currentTime: () -> Long = System::currentTimeMillis,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
    private val parallelComputation: Boolean,
    private val adTypeLogger: AdTypeLogger
) : GetBids {

    /**
     * Only the client resolver receives the ad unit id, the parallel-computation flag and the
     * logger.
     */
    private val clientBidResolver = ClientBidResolver(
        adUnitId,
        cachingMediationNetworkWrapperProvider,
        bidderAdapterFactory,
        configuration,
        currentTime,
        application,
        activityWeakReference,
        parallelComputation,
        adTypeLogger
    )
    private val serverBidResolver = ServerBidResolver(
        cachingMediationNetworkWrapperProvider,
        currentTime,
        application,
        activityWeakReference
    )

    /**
     * Because both jobs run inside coroutineScope, a failure in either one cancels the other and
     * is rethrown, and the call returns only after both have finished.
     */
    override suspend fun invoke(): BidResult = coroutineScope {
        val clientBidResults = async {
            val activePartners = configuration.partners
                .filter {
                    // Client partners must pass all three filters. For example, a CLIENT_BIDDING
                    // partner whose bidConfig is null is dropped here.
                    it.mode == PartnerMode.CLIENT_BIDDING
                }
                .filter {
                    it.bidConfig != null
                }
                .filter {
                    // The preceding null filter ensures that this non-null assertion cannot throw.
                    adUnitId in it.bidConfig!!
                }
            clientBidResolver(
                activePartners
            )
        }
        // Server partners are chosen by mode alone, with no bid config or ad unit check.
        val serverBidResults = async {
            val activePartners = configuration.partners
                .filter {
                    it.mode == PartnerMode.SERVER_BIDDING
                }
            serverBidResolver.invoke(
                activePartners
            )
        }

        // Both jobs are already running, so awaiting the server result first does not serialize
        // the work.
        BidResult(serverBidResults.await(), clientBidResults.await(), adTypeLogger)
    }

    companion object {
        /**
         * Unlike the constructor, this factory defaults parallelComputation to true.
         */
        fun create(
            adUnitId: String,
            configuration: SessionParamsRepository,
            bidderAdapterFactory: BidderAdapterFactory,
            cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
            currentTime: () -> Long = System::currentTimeMillis,
            application: Application,
            activityWeakReference: WeakReference<Activity?>,
            parallelComputation: Boolean = true,
            adTypeLogger: AdTypeLogger
        ): GetBidsDefault {
            return GetBidsDefault(
                adUnitId,
                configuration,
                bidderAdapterFactory,
                cachingMediationNetworkWrapperProvider,
                currentTime,
                application,
                activityWeakReference,
                parallelComputation,
                adTypeLogger
            )
        }
    }
}
