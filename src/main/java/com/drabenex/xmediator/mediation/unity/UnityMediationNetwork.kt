/*
 * Connects Unity Ads to the mediation layer for interstitials. initialize parses init params from
 * the partner, starts Unity, then polls readiness under a timeout. Creating an interstitial needs
 * a live activity, which the adapter keeps for showing, together with load params parsed by
 * UnityParams.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.unity3d.ads.UnityAds
import com.drabenex.xmediator.mediation.toNetworkParams
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Unity Ads: interstitials from the placement in each instance's params, shown from the activity
 * the ad was created for.
 */
class UnityMediationNetwork : MediationNetwork {

    /**
     * Starts Unity, then checks every init_delay_interval ms whether it is ready; after
     * init_timeout ms without it the result is InitTimeout.
     */
    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> {
        // A params error returns early, before UnityAds.initialize runs.
        val initParams = UnityParams.createInitParams(partner.params.toNetworkParams()).getOrElse { return error(it) }
        UnityAds.initialize(application, initParams.gameId, initParams.isTest)
        // withTimeoutOrNull returns null if the polling loop outlasts initTimeout, and the elvis
        // turns that null into InitTimeout. For example, with a 3000 ms timeout and a 500 ms
        // interval, the loop checks about six times before giving up.
        return withTimeoutOrNull(initParams.initTimeout) {
            while (!UnityAds.isInitialized()) {
                delay(initParams.initDelayInterval)
            }
            success(Unit)
        } ?: error(AdapterLoadError.InitTimeout)
    }

    override fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // The activity is taken as a strong reference here. A null activity fails with a
        // RequestFailed named MISSING_ACTIVITY before any params are parsed.
        val activity = activityWeakReference.get()
            ?: return error(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
        return UnityParams.createLoadParams(params).map { UnityInterstitialAdapter(activity, it) }
    }
}
