/*
 * Wraps a Google Ad Manager publisher interstitial as a mediation InterstitialAdapter. The ad
 * object is built once, with the unit id and a listener that passes SDK callbacks on to the base
 * class's loadListener and showListener. onLoad sends a request tagged with the XMediator agent,
 * isReady reports whether that load finished, and onShowed displays the ad. onDestroy detaches the
 * listener, so later SDK callbacks are no longer forwarded.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class GoogleAdManagerInterstitialAdapter(
    loadParams: GoogleParams.Load,
    applicationContext: Context
) : InterstitialAdapter() {

    /**
     * Built during construction, so the listener is attached before onLoad can request an ad.
     */
    private val interstitial = PublisherInterstitialAd(applicationContext).also { ad ->
        ad.adUnitId = loadParams.adUnitId
        ad.adListener = createListener()
    }

    override fun isReady(): Boolean {
        return interstitial.isLoaded
    }

    override fun onLoad() {
        val request = PublisherAdRequest.Builder()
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
            // The SDK's integer error code is carried unchanged inside RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }

        override fun onAdOpened() {
            showListener?.onShowed()
        }

        // A click is reported only when the ad takes the user out of the application.
        override fun onAdLeftApplication() {
            showListener?.onClicked()
        }

        override fun onAdClosed() {
            showListener?.onDismissed()
        }
    }
}
