/*
 * Drives one AdMob interstitial at a time and reports its stages as ad events through notify. load
 * builds a fresh InterstitialAd with a listener and requests an ad, and the listener's callbacks
 * set the loaded flag and keep the latest ResponseInfo for tracking properties. The listener calls
 * clear after a failed load or a close. show does nothing until load has created an ad.
 */
package com.drabenex.ads.google.admob

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

class AdmobInterstitialAdapter(
    adConfig: AdAdapterConfiguration,
    tracker: Tracker,
    isDebug: Boolean = false,
    private val toggleService: ToggleService = CoreDI.toggleService(),
) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

    private var interstitial: InterstitialAd? = null
    /**
     * Set only by listener callbacks: true once an ad loads, false after it opens or fails to
     * load.
     */
    private var loaded = false
    /**
     * Cleared when load starts and replaced on load success or failure, so tracking properties
     * describe the latest request.
     */
    private var responseInfo: ResponseInfo? = null

    /**
     * With the toggle on, status uses the callback-maintained flag instead of asking the SDK
     * object through isLoaded. With the toggle off, a null interstitial counts as unavailable.
     */
    override fun status() = if ((if (toggleService.isStatusThreadSafeEnabled()) loaded else interstitial?.isLoaded
            ?: false)
    ) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    private fun createInterstitialAd(adConfig: AdAdapterConfiguration, activity: Activity) =
        InterstitialAd(activity).apply {
            this.adUnitId = adConfig.id
            this.adListener = createListener()
        }

    override fun load(activity: Activity) {
        interstitial = createInterstitialAd(adConfig, activity).also {
            // Runs before loadAd, so stale response info from an earlier ad is gone before any new
            // callback can arrive.
            clearResponseInfo()
        }
        interstitial?.loadAd(getAdRequest(activity, isDebug))
    }

    override fun show(activity: Activity) {
        interstitial?.show()
    }

    override fun dispose() = Unit

    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType) =
        googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo)

    private fun getAdRequest(context: Context, isDebug: Boolean): AdRequest =
        with(AdRequestExtensions) {
            AdRequest.Builder()
                .addTestDevice(context, isDebug)
                .addNonPersonalizedAdsFlags()
                .build()
        }

    override fun clear() {
        // The listener is removed before the reference is dropped, so the discarded ad no longer
        // holds this adapter's callbacks.
        interstitial?.adListener = null
        interstitial = null
    }

    private fun createListener(): AdListener =
        object : AdListener() {

            override fun onAdLoaded() {
                loaded = true
                // Reads responseInfo from the interstitial currently held, giving null if clear
                // has already dropped it.
                saveResponseInfo(interstitial?.responseInfo)
                notify(adEvent(AdSpaceEventType.LOADED))
            }

            override fun onAdOpened() {
                loaded = false
                notify(adEvent(AdSpaceEventType.SHOW))
                notify(adEvent(AdSpaceEventType.IMPRESSION))
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loaded = false
                saveResponseInfo(loadAdError.responseInfo)
                clear()
                notify(adEvent(AdSpaceEventType.FAILED_LOAD).append(errorProperty(loadAdError.code)))
            }

            // The ad leaving the application is reported as a click.
            override fun onAdLeftApplication() =
                notify(adEvent(AdSpaceEventType.CLICK))

            override fun onAdClosed() {
                // clear runs before the events are sent, so code reacting to CLOSED already finds
                // no interstitial held.
                clear()
                notify(adEvent(AdSpaceEventType.CLOSED))
                notify(adEvent(AdSpaceEventType.COMPLETED))
            }
        }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        responseInfo = null
    }

    private fun errorProperty(errorCode: Int): CustomTrackingProperties {
        return CustomTrackingProperties.from(GADErrorMapper.getErrorDescriptionProperty(errorCode))
    }
}
