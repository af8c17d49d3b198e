/*
 * Connects MoPub to the mediation layer for interstitials and rewarded ads. initialize reads an ad
 * unit from the partner's params and suspends until MoPub's init callback fires. Each adapter
 * parses its own instance params with MoPubLoadParams. Interstitial adapters get a weak reference
 * to the current activity; rewarded adapters get only the load params.
 */
package com.drabenex.xmediator.mediation.mopub

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.drabenex.xmediator.mediation.toNetworkParams
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * MoPub: interstitials and rewarded ads from the ad unit in each instance's params. The SDK starts
 * with the partner's ad unit.
 */
class MoPubMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> {
        // When MoPubParams.createFrom returns null, the result is InvalidConfiguration and the SDK
        // is never started.
        val initParams = MoPubParams.createFrom(partner.params.toNetworkParams())
            ?: return error(AdapterLoadError.InvalidConfiguration)
        return suspendCancellableCoroutine { continuation ->
            MoPub.initializeSdk(application, SdkConfiguration.Builder(initParams.adUnitId).build()) {
                // The callback resumes only an active coroutine, so a caller that has been
                // cancelled is left alone. Any completion is reported as success.
                if (continuation.isActive) continuation.resume(success(Unit))
            }
        }
    }

    override fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        MoPubLoadParams.createFrom(params).map {
            // A new WeakReference is built from the current referent, so the adapter never holds
            // the activity strongly. If the activity is already gone, the adapter receives an
            // empty reference.
            MoPubInterstitialAdapter(WeakReference<Activity>(activityWeakReference.get()), it)
        }

    override fun createRewardedAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, RewardedAdapter> =
        MoPubLoadParams.createFrom(params).map { MoPubRewardedAdapter(it) }
}
