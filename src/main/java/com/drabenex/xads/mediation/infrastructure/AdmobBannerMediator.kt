/*
 * Adapts AdMob ad events to the library's banner event listener, builds the ad request and
 * provides the AdMob mediator. Each callback turns a ResponseInfo into a property map through
 * GAMParser, adds a mediator tag, and then notifies the listener.
 */
package com.drabenex.xads.mediation.infrastructure

import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.Mediator
import com.drabenex.xads.mediation.infrastructure.mediators.GAMParser
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

/**
 * Replaces any listener already set on the view. A callback reaches bannerEventListener only when
 * response info is present, so events with null info produce no notification.
 */
internal fun AdView.setListener(bannerEventListener: BannerEventListener) {
    adListener = object : AdListener() {

        override fun onAdLoaded() {
            responseInfo?.let { bannerEventListener.onBannerLoaded(it.getProperties()) }
        }

        // On failure the response info comes from the error object rather than from the view.
        override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
            loadAdError?.responseInfo?.let { bannerEventListener.onBannerFailed(it.getProperties()) }
        }

        override fun onAdOpened() {
            responseInfo?.let { bannerEventListener.onBannerClicked(it.getProperties()) }
        }

        override fun onAdImpression() {
            responseInfo?.let { bannerEventListener.onBannerImpression(it.getProperties()) }
        }

        // In map addition the right-hand pair wins, so any "mediator" key produced by GAMParser is
        // overwritten with "admob".
        private fun ResponseInfo.getProperties(): Map<String, Any> = GAMParser.parse(this, adUnitId) + ("mediator" to "admob")
    }
}

/**
 * addTestDevice returns the builder as it is, so this builds a plain request.
 */
internal fun createAdRequest() = AdRequest.Builder()
    .addTestDevice()
    .build()

/**
 * Returns a new mediator on each call, pairing the prebid service with an AdMob view creator.
 */
fun provideAdmobMediator(
    prebidService: MediationAPI.XPredidService
): Mediator = TypedBannerMediator(
    "admob",
    prebidService,
    AdMobBannerViewCreator()
)

// No test devices are registered; the builder is returned unchanged.
fun AdRequest.Builder.addTestDevice(): AdRequest.Builder {
    return this
}
