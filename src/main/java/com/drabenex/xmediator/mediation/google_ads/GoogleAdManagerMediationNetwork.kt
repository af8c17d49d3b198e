/*
 * Connects Google Ad Manager to the mediation layer. initialize starts the shared Mobile Ads SDK
 * through initializeMobileAds. Each interstitial instance has its params turned into load
 * parameters by GoogleParams, which are then wrapped in a GoogleAdManagerInterstitialAdapter.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * Google Ad Manager: interstitials from the ad unit in each instance's params.
 */
class GoogleAdManagerMediationNetwork : MediationNetwork {

    /**
     * Only the application reaches the SDK start; the partner and the activity play no part, so
     * start-up is the same as for the AdMob network.
     */
    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> = initializeMobileAds(application)

    /**
     * A params error from GoogleParams passes through map unchanged. Only a successful parse
     * builds an adapter, and that adapter gets the application, not the activity.
     */
    override fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        GoogleParams.createLoadParams(params).map { GoogleAdManagerInterstitialAdapter(it, application) }
}
