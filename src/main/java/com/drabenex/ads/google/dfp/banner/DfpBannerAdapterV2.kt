/*
 * Adapts a DFP PublisherAdView to the embedded-ad interface. createAd builds the view, and each
 * requestLoad fetches bids through the prebid wrapper on the main scope, turns the segments and
 * bids into custom targeting and loads the view. The view's listener, the wrapper and notify all
 * feed the same ObservableSupport, so observers get every event from one source. The latest bid
 * results and load error are kept in fields so getEventExtraProperties can attach them. createAd
 * has to run before requestLoad, which does nothing without a view.
 */
package com.drabenex.ads.google.dfp.banner

import android.content.Context
import android.view.View
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedTargetViewSize
import com.drabenex.ads.core.space.domain.adapter.banner.EmbeddedNetworkAdapter
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.ads.google.dfp.PrebidResultsToPublisherAdRequestMapper
import com.drabenex.ads.google.dfp.fullscreen.v2.DfpPrebidServiceWrapper
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.emptyPrebidResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.doubleclick.PublisherAdView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * DFP banner with prebid: each load asks for bids (a PREBID event), then loads the
 * PublisherAdView with the bids' targeting.
 */
internal class DfpBannerAdapterV2(
    private val adConfig: AdAdapterConfiguration,
    private val customSegmentProperties: CustomSegmentProperties,
    private val targetViewSize: EmbeddedTargetViewSize,
    private val isDebug: Boolean,
    prebidService: PrebidService,
    toggleService: ToggleService,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport(),
) : EmbeddedNetworkAdapter, Observable<AdSpaceEvent> by observableSupport {

    /**
     * Null until createAd; until then requestLoad, pause, resume and destroy do nothing.
     */
    private var adView: PublisherAdView? = null
    /**
     * Bids of the latest round, read by the tracking properties for the best bid price; null
     * before the first round finishes.
     */
    private var prebidResults: PrebidResults? = null
    /**
     * Error map of the latest failed load, attached only to FAILED_LOAD properties.
     */
    private var errorProperties = CustomTrackingProperties.emptyTrackingProperties
    /**
     * Main-dispatcher scope, so loadAd runs on the main thread after the bid suspension; cancelled
     * in destroy.
     */
    private val coroutineScope = MainScope()

    private val prebidServiceWrapper = DfpPrebidServiceWrapper(prebidService, adConfig).apply {
        // Events the wrapper raises, such as PREBID, reach this adapter's observers.
        notifyEvent = ::notify
    }

    /**
     * The view is created once and reused.
     */
    override fun createAd(context: Context): View =
        adView ?: PublisherAdView(context).apply {
            setAdSizes(AdSize(targetViewSize.widthDp, targetViewSize.heightDp))
            adUnitId = adConfig.id
            adListener = createListener()
        }.also { adView = it }

    override fun requestLoad() {
        val view = adView ?: return
        // Cleared before each load so a failure reports only its own error, not one left from an
        // earlier load.
        errorProperties = CustomTrackingProperties.emptyTrackingProperties
        coroutineScope.launch {
            // A null result still loads the ad, with segment targeting only.
            val results = prebidServiceWrapper.getPrebids(PrebidConfiguration(adConfig.extras))
            prebidResults = results
            val request = PrebidResultsToPublisherAdRequestMapper().map(
                customSegmentProperties,
                isDebug,
                TestDeviceInfo(view.context).deviceId,
                results ?: emptyPrebidResult()
            )
            view.loadAd(request)
        }
    }

    override fun getAdConfiguration(): AdAdapterConfiguration = adConfig

    override fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        val googleProperties = googleCustomTrackingProperties(adConfig.id, adSpaceEventType, adView?.responseInfo, prebidResults)
        return when (adSpaceEventType) {
            // PREBID adds the round's properties, IMPRESSION the bid properties and FAILED_LOAD
            // the error; LOADED gets only the waterfall.
            AdSpaceEventType.PREBID -> googleProperties plus prebidServiceWrapper.prebidExtraProperties
            AdSpaceEventType.IMPRESSION -> googleProperties plus prebidServiceWrapper.bidsExtraProperties
            AdSpaceEventType.FAILED_LOAD -> googleProperties plus errorProperties
            else -> googleProperties
        }
    }

    override fun destroy() {
        // Cancelling first stops a pending bid round from calling loadAd on the destroyed view.
        coroutineScope.cancel()
        adView?.destroy()
    }

    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun notify(event: AdSpaceEvent) {
        observableSupport.notify(event)
    }

    private fun createListener() = object : AdListener() {
        override fun onAdLoaded() {
            notify(AdSpaceEvent(AdSpaceEventType.LOADED, adConfig))
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Set before notify so observers that read FAILED_LOAD properties see this error.
            errorProperties = CustomTrackingProperties.from(GADErrorMapper.getErrorDescriptionProperty(loadAdError.code))
            notify(AdSpaceEvent(AdSpaceEventType.FAILED_LOAD, adConfig))
        }

        /**
         * Opening the ad's landing page is the click.
         */
        override fun onAdOpened() {
            notify(AdSpaceEvent(AdSpaceEventType.CLICK, adConfig))
        }
    }
}
