/*
 * Connects Fyber to the mediation: initialize starts the Inneractive SDK with the app id from the
 * partner params. createInterstitialAdapter builds an adapter only when an activity is still held
 * and the instance's spot params are valid.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.drabenex.xmediator.mediation.toNetworkParams
import java.lang.ref.WeakReference

/**
 * Fyber Marketplace: interstitials from the spot in each instance's params, shown from the
 * activity the ad was created for.
 */
class FyberMediationNetwork : MediationNetwork {

    /**
     * Invalid params fail before the SDK is called, and a false return from
     * InneractiveAdManager.initialize becomes InitializationFailed.
     */
    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> =
        FyberInitParams.createFrom(partner.params.toNetworkParams()).flatMap { initParams ->
            if (InneractiveAdManager.initialize(application, initParams.appId)) success(Unit)
            else error(AdapterLoadError.InitializationFailed)
        }

    override fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // The activity is checked before the params, so a lost activity gives MISSING_ACTIVITY
        // even when spot_id is also bad. The adapter then receives a strong reference to that
        // activity.
        val activity = activityWeakReference.get()
            ?: return error(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
        return FyberLoadParams.createFrom(params).map { FyberInterstitialAdapter(it, activity) }
    }
}
