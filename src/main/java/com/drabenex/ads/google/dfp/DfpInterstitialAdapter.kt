/*
 * Wraps a Google Publisher interstitial as a fullscreen ad adapter that fetches Prebid bids before
 * each load. `load` creates a fresh ad and clears the old response info. It then calls
 * `prebidService.getBids` with two callbacks. The first stores the bids, maps them into a
 * `PublisherAdRequest`, sends a PREBID event and returns the request. The second loads the ad with
 * that request. From then on the ad listener keeps the `loaded` flag and `responseInfo` up to date
 * and emits lifecycle events, and `clear` detaches the ad and drops the stored bids.
 */
package com.drabenex.ads.google.dfp

import android.app.Activity

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.PrebidResults
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class DfpInterstitialAdapter(
    adConfig: AdAdapterConfiguration,
    tracker: Tracker,
    private val customSegmentProperties: CustomSegmentProperties,
    private val prebidService: PrebidService,
    isDebug: Boolean = false,
    private val toggleService: ToggleService
) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

    /**
     * Replaced on every load and nulled by `clear`, so `show` and the pending load callback do
     * nothing once it is null.
     */
    private var interstitial: PublisherInterstitialAd? = null
    /**
     * Set only by the listener: true on `onAdLoaded`, false when the ad opens or fails to load.
     */
    private var loaded = false
    private var responseInfo: ResponseInfo? = null
    /**
     * Bids from the latest `getBids` result, kept until `clear` so impression tracking can add CPM
     * properties.
     */
    private var prebidResults: PrebidResults? = null

    /**
     * Recomputed on each read, and empty when no bids are stored, for example after `clear`.
     */
    private val bidsExtraProperties: CustomTrackingProperties
        get() {
            return prebidResults?.let {
                CustomTrackingProperties.from(
                    PrebidStatsFactory().buildPrebidCpmProperties(it)
                )
            }
                    ?: CustomTrackingProperties.emptyTrackingProperties
        }

    /**
     * Nothing is released here; the ad and its listener are dropped in `clear`.
     */
    override fun dispose() {}

    /**
     * The listener reads the `interstitial` field rather than this local ad, so the ad must be
     * stored in that field before it loads, which `load` does.
     */
    private fun createPublisherInterstitialAd(adConfig: AdAdapterConfiguration, activity: Activity): PublisherInterstitialAd {
        val ad = PublisherInterstitialAd(activity).apply {
            this.adUnitId = adConfig.id
            this.adListener = createListener()
        }
        return ad
    }

    override fun status(): AdStatus {
        // With the thread-safe toggle on, the cached flag is read instead of querying the ad
        val loaded = if (toggleService.isStatusThreadSafeEnabled()) {
            loaded
        } else {
            // With the toggle off, a missing interstitial counts as unavailable.
            interstitial?.isLoaded ?: false
        }

        return if (loaded) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE
    }

    override fun load(activity: Activity) {
        createPublisherInterstitialAd(adConfig, activity).also {
            // Cleared first so events for the new load never report the previous ad's response.
            clearResponseInfo()
            interstitial = it
            performTaskInBkgAndNotifyInMainThread(PrebidConfiguration(adConfig.extras),TestDeviceInfo(activity).deviceId)
        }
    }

    /**
     * The first callback's return value is the request that the second callback loads.
     */
    private fun performTaskInBkgAndNotifyInMainThread(prebidConfiguration: PrebidConfiguration,deviceId:String) {
        prebidService
                .getBids(
                        prebidConfiguration,
                        { results ->
                            prebidResults=results

                            // Builds the ad request from the custom segments, the debug flag, the
                            // device id and the bids.
                            val publisherAdRequest = PrebidResultsToPublisherAdRequestMapper().map(
                                    customSegmentProperties,
                                    isDebug,
                                    deviceId,
                                    results
                            )
                            val prebidProperties = CustomTrackingProperties.from(
                                    PrebidStatsFactory().buildPrebidProperties(results)
                            )
                            // The PREBID event is sent before the ad load starts.
                            notify(AdSpaceEvent(
                                    AdSpaceEventType.PREBID,
                                    adConfig,
                                    prebidProperties
                            ))
                            publisherAdRequest
                        },
                        { publisherAdRequest ->
                            interstitial?.loadAd(publisherAdRequest)
                        })
    }

    override fun show(activity: Activity) {
        interstitial?.show()
    }

    override fun clear() {
        // The listener is detached before the ad is dropped, so later callbacks from this ad no
        // longer reach the adapter.
        interstitial?.adListener = null
        interstitial = null
        prebidResults=null
    }

    /**
     * An IMPRESSION event gets the base properties plus the bid CPM properties, while LOADED or
     * CLICK get the base properties only.
     */
    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType) =
            googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo, prebidResults).run {
                when(adSpaceEventType) {
                    AdSpaceEventType.IMPRESSION -> this + bidsExtraProperties
                    else -> this
                }
            }

    private fun createListener(): AdListener = object : AdListener() {

        override fun onAdLoaded() {
            loaded = true
            saveResponseInfo(interstitial?.responseInfo)
            notify(adEvent(AdSpaceEventType.LOADED))
        }

        override fun onAdOpened() {
            // Reset on open so `status` reports unavailable once the ad has been shown.
            loaded = false
            notify(adEvent(AdSpaceEventType.SHOW))
            notify(adEvent(AdSpaceEventType.IMPRESSION))
        }

        override fun onAdFailedToLoad(errorCode: LoadAdError) {
            loaded = false
            // The error response is saved before `clear`. `clear` leaves `responseInfo` in place
            // but resets `prebidResults`, and both happen before FAILED_LOAD is sent.
            saveResponseInfo(errorCode.responseInfo)
            clear()
            notify(adEvent(AdSpaceEventType.FAILED_LOAD).append(errorProperty(errorCode.code)))
        }

        override fun onAdLeftApplication() {
            notify(adEvent(AdSpaceEventType.CLICK))
        }

        override fun onAdClosed() {
            // Cleared before notifying, so CLOSED and COMPLETED are sent with no ad or bids
            // stored.
            clear()
            notify(adEvent(AdSpaceEventType.CLOSED))
            notify(adEvent(AdSpaceEventType.COMPLETED))
        }
    }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        this.responseInfo = null
    }

    private fun errorProperty(errorCode: Int): CustomTrackingProperties {
        // Turns the numeric load error code into a description property for the FAILED_LOAD event.
        val errorMap = GADErrorMapper.getErrorDescriptionProperty(errorCode)
        return CustomTrackingProperties.from(errorMap)
    }
}
