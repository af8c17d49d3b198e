/*
 * Adapts a Google Mobile Ads interstitial to the FullscreenNetworkAdapter contract. load builds a
 * new InterstitialAd with a listener attached and requests it. That listener drives the shared
 * loaded flag and saved response info, and reports events through notify. An open reports SHOW
 * then IMPRESSION, leaving the app reports CLICK, and closing clears the ad before reporting
 * CLOSED then COMPLETED.
 */
package com.drabenex.ads.google.admob.fullscreen.v2

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent
import com.drabenex.ads.google.admob.AdRequestExtensions.addNonPersonalizedAdsFlags
import com.drabenex.ads.google.admob.AdRequestExtensions.addTestDevice
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

/**
 * Tracking properties use this constructor's adConfig id, while the ad unit id for loading comes
 * from the adConfig passed to load.
 */
class AdmobInterstitialAdapterV2(
    private val adConfig: AdAdapterConfiguration,
    private val toggleService: ToggleService = CoreDI.toggleService()
) : FullscreenNetworkAdapter<Unit> {

    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties) -> Unit)? = null

    private var interstitial: InterstitialAd? = null
    /**
     * Set true only by onAdLoaded and false on open or load failure, so availability ends as soon
     * as the ad is shown.
     */
    private var loaded: Boolean = false
    private var responseInfo: ResponseInfo? = null

    override fun status(): AdStatus {
        // With the toggle on, the listener-maintained flag decides status; otherwise the SDK
        // object is asked, and a cleared ad reads as unavailable.
        val isLoaded = if (toggleService.isStatusThreadSafeEnabled()) {
            loaded
        } else {
            interstitial?.isLoaded == true
        }
        return when {
            isLoaded -> AdStatus.AVAILABLE
            else -> AdStatus.UNAVAILABLE
        }
    }

    /**
     * The listener is attached at creation, so every callback of this instance reaches the
     * handlers in createListener.
     */
    private fun createInterstitialAd(adConfig: AdAdapterConfiguration, context: Context): InterstitialAd =
        InterstitialAd(context).apply {
            adUnitId = adConfig.id
            adListener = createListener()
        }

    override fun load(context: Context, isDebug: Boolean, adConfig: AdAdapterConfiguration, requestBids: suspend () -> Unit?) {
        // A new ad replaces the old one, and previous response info is dropped before the request
        // starts.
        interstitial = createInterstitialAd(adConfig, context).also {
            clearResponseInfo()
        }
        interstitial?.loadAd(getAdRequest(context, isDebug))
    }

    override fun show(activity: Activity) {
        // Does nothing if no ad exists, for example after a failed load or a close.
        interstitial?.show()
    }

    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        return googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo)
    }

    private fun getAdRequest(context: Context, isDebug: Boolean) =
        AdRequest.Builder()
            .addTestDevice(context, isDebug)
            .addNonPersonalizedAdsFlags()
            .build()

    override fun clear() {
        // The listener is detached before the ad is dropped, so the discarded instance no longer
        // reaches this adapter through it.
        interstitial?.adListener = null
        interstitial = null
    }

    private fun createListener(): AdListener =
        object : AdListener() {
            override fun onAdLoaded() {
                loaded = true
                saveResponseInfo(interstitial?.responseInfo)
                notify(NetworkAdapterEvent.LOADED)
            }

            override fun onAdOpened() {
                // Opening marks the ad unavailable and emits SHOW and IMPRESSION together, in that
                // order.
                loaded = false
                notify(NetworkAdapterEvent.SHOW)
                notify(NetworkAdapterEvent.IMPRESSION)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loaded = false
                saveResponseInfo(loadAdError.responseInfo)
                // Response info is saved before clearing, so the FAILED_LOAD event still carries
                // it along with the mapped error description.
                clear()
                notify(NetworkAdapterEvent.FAILED_LOAD, errorProperty(loadAdError.code))
            }

            override fun onAdLeftApplication() {
                // Leaving the application is the only signal reported as a click.
                notify(NetworkAdapterEvent.CLICK)
            }

            override fun onAdClosed() {
                // Clearing runs before the events, so the ad is already dropped when CLOSED and
                // COMPLETED are emitted.
                clear()
                notify(NetworkAdapterEvent.CLOSED)
                notify(NetworkAdapterEvent.COMPLETED)
            }
        }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        responseInfo = null
    }

    /**
     * Maps the SDK error code to a description property for FAILED_LOAD tracking.
     */
    private fun errorProperty(errorCode: Int) =
        CustomTrackingProperties.from(GADErrorMapper.getErrorDescriptionProperty(errorCode))

}
