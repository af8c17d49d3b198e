/*
 * Runs a Google Ad Manager interstitial as a fullscreen network adapter fed by Prebid bids. load
 * works in a main-thread coroutine: it awaits the bids, stores them, builds a new interstitial
 * with its own listener, and loads a request built from the segment properties, debug flag, test
 * device ID and bids. The listener keeps the loaded flag and the saved ResponseInfo up to date,
 * and it reports SDK callbacks through notify as NetworkAdapterEvent values. Tracking properties
 * are built from the saved ResponseInfo and the bids. clear drops the interstitial and the bids,
 * and the listener calls it after a failed load and on close.
 */
package com.drabenex.ads.google.dfp.fullscreen.v2

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.NetworkAdapterEvent
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.ads.google.dfp.PrebidResultsToPublisherAdRequestMapper
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.emptyPrebidResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class DfpInterstitialAdapterV2(
    private val adConfig: AdAdapterConfiguration,
    private val customSegmentProperties: CustomSegmentProperties,
    private val toggleService: ToggleService
) : FullscreenNetworkAdapter<PrebidResults> {

    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties) -> Unit)? = null

    private var interstitial: PublisherInterstitialAd? = null

    /**
     * Only onAdLoaded sets this to true. A failed load and onAdOpened reset it, but load and clear
     * leave it as it is.
     */
    private var loaded: Boolean = false

    private var prebidResults: PrebidResults? = null
    private var responseInfo: ResponseInfo? = null

    private val coroutineScope: CoroutineScope = MainScope()

    override fun status(): AdStatus {
        // With the toggle on, status reads the flag written by the listener callbacks instead of
        // asking the SDK object through isLoaded.
        val isAvailable = if (toggleService.isStatusThreadSafeEnabled()) {
            loaded
        } else {
            interstitial?.isLoaded ?: false
        }
        return if (isAvailable) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE
    }

    override fun load(
        context: Context,
        isDebug: Boolean,
        adConfig: AdAdapterConfiguration,
        requestBids: suspend () -> PrebidResults?
    ) {
        coroutineScope.launch {
            // A null bid result is replaced with an empty result, so the request mapper and the
            // tracking code always get bids.
            val prebidResults: PrebidResults = requestBids() ?: emptyPrebidResult()
            this@DfpInterstitialAdapterV2.prebidResults = prebidResults
            val interstitialAd: PublisherInterstitialAd = createPublisherInterstitialAd(adConfig, context)
            // Clearing here stops tracking for the new load from reporting the previous load's
            // response.
            clearResponseInfo()
            interstitial = interstitialAd

            val deviceId = TestDeviceInfo(context).deviceId
            val request = PrebidResultsToPublisherAdRequestMapper().map(customSegmentProperties, isDebug, deviceId, prebidResults)
            interstitial?.loadAd(request)
        }
    }

    override fun show(activity: Activity) {
        // The activity is not used. If nothing is loaded, or after clear, this does nothing.
        interstitial?.show()
    }

    override fun clear() {
        // Detaching the listener stops the dropped ad from changing loaded, responseInfo or events
        // on this adapter.
        interstitial?.adListener = null
        interstitial = null
        // responseInfo is kept here on purpose, so events sent after clear, such as FAILED_LOAD
        // and CLOSED, still carry the response but no bids.
        prebidResults = null
    }

    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        val googleCustomProperties = googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo, prebidResults)
        // Only IMPRESSION adds the bid CPM properties. CLICK or SHOW, for example, get only the
        // Google properties.
        return if (adSpaceEventType == AdSpaceEventType.IMPRESSION) {
            val dfpExtraParameters = getBidsExtraProperties()
            googleCustomProperties.plus(dfpExtraParameters)
        } else googleCustomProperties
    }

    private fun getBidsExtraProperties(): CustomTrackingProperties {
        // Once clear has run, prebidResults is null and this returns the empty properties.
        return prebidResults?.let {
            val cpmProperties = PrebidStatsFactory().buildPrebidCpmProperties(it)
            CustomTrackingProperties.from(cpmProperties)
        } ?: CustomTrackingProperties.emptyTrackingProperties
    }

    private fun createPublisherInterstitialAd(adConfig: AdAdapterConfiguration, context: Context): PublisherInterstitialAd {
        return PublisherInterstitialAd(context).apply {
            adUnitId = adConfig.id
            adListener = createListener()
        }
    }

    private fun createListener(): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                loaded = true
                saveResponseInfo(interstitial?.responseInfo)
                notify(NetworkAdapterEvent.LOADED)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loaded = false
                saveResponseInfo(loadAdError.responseInfo)
                // Order matters: the error response is saved before clear, and notify comes last,
                // so whoever receives FAILED_LOAD sees the adapter already cleared.
                clear()
                notify(NetworkAdapterEvent.FAILED_LOAD, loadAdError.code.errorProperty())
            }

            override fun onAdLeftApplication() {
                notify(NetworkAdapterEvent.CLICK)
            }

            override fun onAdOpened() {
                // Setting loaded to false once the ad opens makes status report UNAVAILABLE while
                // it is shown. SHOW is always sent before IMPRESSION.
                loaded = false
                notify(NetworkAdapterEvent.SHOW)
                notify(NetworkAdapterEvent.IMPRESSION)
            }

            override fun onAdClosed() {
                // clear runs before CLOSED and COMPLETED are sent, so a new load started by a
                // handler begins from an empty state.
                clear()
                notify(NetworkAdapterEvent.CLOSED)
                notify(NetworkAdapterEvent.COMPLETED)
            }
        }
    }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        this.responseInfo = null
    }

    /**
     * Maps an SDK error code to a description property through GADErrorMapper, for the FAILED_LOAD
     * event.
     */
    private fun Int.errorProperty() = CustomTrackingProperties.from(GADErrorMapper.getErrorDescriptionProperty(this))

}
