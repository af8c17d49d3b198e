/*
 * Connects AdMob to the mediation layer and holds the Mobile Ads start that the Ad Manager network
 * also uses. initialize suspends in initializeMobileAds until the SDK's completion callback fires.
 * Interstitial creation parses the instance params through GoogleParams, then builds a
 * GoogleAdsInterstitialAdapter around the application.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.MobileAds
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Google AdMob: interstitials from the ad unit in each instance's params.
 */
class GoogleAdsMediationNetwork : MediationNetwork {

    /**
     * Start-up reads nothing from the partner config; only the application is passed on.
     */
    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> = initializeMobileAds(application)

    /**
     * Parsing matches the Ad Manager network; the two differ only in the adapter class they build.
     */
    override fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        GoogleParams.createLoadParams(params).map { GoogleAdsInterstitialAdapter(it, application) }
}

/**
 * Starts Google Mobile Ads and waits for it to report completion.
 */
internal suspend fun initializeMobileAds(application: Application): Either<AdapterLoadError, Unit> =
    suspendCancellableCoroutine { continuation ->
        MobileAds.initialize(application) {
            // The callback resumes the coroutine only while it is still active, so a cancelled
            // initialize is never resumed later. The completion status is not inspected, so this
            // path only ever yields success.
            if (continuation.isActive) continuation.resume(success(Unit))
        }
    }
