/*
 * Plugs Amazon APS into both client bidding and the waterfall. The three bidder factories build
 * banner, interstitial and video bidder adapters from their configuration. When an interstitial
 * instance is created, it looks up its bid's DTBAdResponse in LocalParamsPrebidRepository through
 * the local_params_id in its params, using getAndForget. So the bid's params must already be
 * stored under that id before createInterstitialAdapter runs.
 */
package com.drabenex.xmediator.mediation.aps

import android.app.Activity
import android.app.Application
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderInterstitialAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.DTB_AD_RESPONSE_KEY
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsInterstitialAdapter
import com.drabenex.xmediator.mediation.aps.conversion.PricePointsMap
import com.drabenex.xmediator.mediation.toNetworkParams
import java.lang.ref.WeakReference

/**
 * Amazon APS: bids on the device before the waterfall, and renders a won interstitial bid. The
 * bid's response is kept on the device; the waterfall instance names it by local_params_id.
 */
class ApsMediationNetwork : MediationNetwork, ClientBidderNetwork {

    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> =
        ApsInitParams.createFrom(partner.params.toNetworkParams()).flatMap { initParams ->
            AdRegistration.getInstance(initParams.appKey, application)
            // Price points go to PricePointsMap before the initialized check, so the update
            // happens even when InitializationFailed is returned.
            PricePointsMap.update(initParams.pricePoints)
            if (AdRegistration.isInitialized()) success(Unit)
            else error(AdapterLoadError.InitializationFailed)
        }

    override fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // The response is looked up under DTB_AD_RESPONSE_KEY in the params stored for that id. A
        // missing id, a missing entry, or a value that is not a DTBAdResponse all give
        // InvalidConfiguration.
        val response = params[LocalParamsPrebidRepository.LOCAL_PARAMS_ID_KEY]
            ?.let { LocalParamsPrebidRepository.getAndForget(it)[DTB_AD_RESPONSE_KEY] } as? DTBAdResponse
            ?: return error(AdapterLoadError.InvalidConfiguration)
        // A new weak reference is made to whatever activity is held right now, so an activity
        // already collected leaves the adapter with an empty reference.
        return success(ApsInterstitialAdapter(WeakReference<Activity>(activityWeakReference.get()), response))
    }

    override suspend fun createBannerBidderAdapter(
        config: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> = success(ApsBidderBannerAdapter(config))

    override suspend fun createInterstitialBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> = success(ApsBidderInterstitialAdapter(config))

    /**
     * Video bids reuse the interstitial bidder adapter, with isVideo set to true.
     */
    override suspend fun createVideoBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> = success(ApsBidderInterstitialAdapter(config, isVideo = true))
}
