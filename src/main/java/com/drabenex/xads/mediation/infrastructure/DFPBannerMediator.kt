/*
 * Provides the DFP banner mediator and adapts PublisherAdView events to the banner event listener.
 * The listener matches the AdMob version except for the view type and the "dfp" mediator tag, so
 * keep the two in step when changing either.
 */
package com.drabenex.xads.mediation.infrastructure

import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.Mediator
import com.drabenex.xads.mediation.infrastructure.mediators.GAMParser
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.doubleclick.PublisherAdView

/**
 * Wraps a DfpBannerViewCreator, whose views run a prebid step before they load.
 */
internal fun provideDFPBannerMediator(
    prebidService: MediationAPI.XPredidService
): Mediator = TypedBannerMediator(
    "dfp",
    prebidService,
    DfpBannerViewCreator()
)

/**
 * Called while DfpMediatedBannerView is being constructed, before its prebid-driven load, so
 * events from that first load reach the listener.
 */
internal fun PublisherAdView.setListener(bannerEventListener: BannerEventListener) {
    adListener = object : AdListener() {

        override fun onAdLoaded() {
            responseInfo?.let { bannerEventListener.onBannerLoaded(it.getProperties()) }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
            loadAdError?.responseInfo?.let { bannerEventListener.onBannerFailed(it.getProperties()) }
        }

        override fun onAdOpened() {
            responseInfo?.let { bannerEventListener.onBannerClicked(it.getProperties()) }
        }

        override fun onAdImpression() {
            responseInfo?.let { bannerEventListener.onBannerImpression(it.getProperties()) }
        }

        // The trailing pair overrides any "mediator" entry from GAMParser, and adUnitId is read
        // from the view when the event fires.
        private fun ResponseInfo.getProperties(): Map<String, Any> = GAMParser.parse(this, adUnitId) + ("mediator" to "dfp")
    }
}
