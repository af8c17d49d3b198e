/*
 * Wraps a Google Mobile Ads InterstitialAd as a mediation InterstitialAdapter, mirroring the Ad
 * Manager adapter with the plain AdRequest. The ad is created with its unit id and a forwarding
 * listener at construction. Load, readiness and show calls go straight to the SDK. Load results
 * reach loadListener, and open, leave-application and close events reach showListener. onDestroy
 * clears the listener so no further events are forwarded.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class GoogleAdsInterstitialAdapter(
    loadParams: GoogleParams.Load,
    applicationContext: Context
) : InterstitialAdapter() {

    /**
     * Set up eagerly, so isReady returns false, not an error, before the first load.
     */
    private val interstitial = InterstitialAd(applicationContext).also { ad ->
        ad.adUnitId = loadParams.adUnitId
        ad.adListener = createListener()
    }

    override fun isReady(): Boolean {
        return interstitial.isLoaded
    }

    override fun onLoad() {
        val request = AdRequest.Builder()
            .setRequestAgent("XMediator")
            .build()

        interstitial.loadAd(request)
    }

    override fun onShowed(activity: Activity) {
        interstitial.show()
    }

    override fun onDestroy() {
        interstitial.adListener = null
    }

    private fun createListener() = object : AdListener() {

        override fun onAdLoaded() {
            loadListener?.onLoaded()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            // The raw SDK error code is wrapped without mapping.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }

        override fun onAdOpened() {
            showListener?.onShowed()
        }

        override fun onAdLeftApplication() {
            // Leaving the application is the only event reported as a click.
            showListener?.onClicked()
        }

        override fun onAdClosed() {
            showListener?.onDismissed()
        }
    }
}
