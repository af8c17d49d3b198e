package com.drabenex.xads.xmediator.embedded.v2

import android.content.Context
import android.view.View

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedTargetViewSize
import com.drabenex.ads.core.space.domain.adapter.banner.EmbeddedNetworkAdapter
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.tags.XTags
import com.drabenex.xads.xmediator.getDynamicDeviceProperties
import com.drabenex.xads.xmediator.refreshProperties
import com.drabenex.xads.xmediator.tracking.toCustomTrackingProperties
import com.drabenex.xads.xmediator.tracking.toXMediatorPrebidResponse
import com.drabenex.xads.xmediator.tracking.XMediatorPrebidServiceWrapper
import com.drabenex.xmediator.core.delivery.BannerFactory
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerListener
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.errors.BannerLoadError
import com.drabenex.xmediator.core.domain.interstitial.PrebidResponse
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class XMediatorBannerAdapter(
    private val adConfig: AdAdapterConfiguration,
    private val isDebug: Boolean,
    private val targetViewSize: EmbeddedTargetViewSize = EmbeddedTargetViewSize.MOBILE_LEADERBOARD,
    prebidService: PrebidService,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport(),
) : EmbeddedNetworkAdapter, Observable<AdSpaceEvent> by observableSupport {

    private var banner: Banner? = null
    internal val coroutineScope = MainScope()
    internal var waterfallProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    /**
     * Events raised by the wrapper go to this adapter's observers.
     */
    private val prebidServiceWrapper = XMediatorPrebidServiceWrapper(prebidService, adConfig).apply {
        setNotifyEvent(::notifyEvent)
    }

    override fun createAd(context: Context): View {
        // Reuse the existing view so repeated calls never create a second banner or listener.
        banner?.view?.let { return it }
        banner = BannerFactory.create(
            context = context,
            adUnitId = adConfig.id,
            bannerSize = BannerSize.Phone,
            testMode = isDebug,
            useAutomaticRefresh = !isEnabled(BANNER_AUTOREFRESH_DISABLED_TAG),
            prebids = { prebids() },
        ).apply { setBannerListener(createListener()) }
        return banner!!.view!!
    }

    /**
     * Passed to the banner as its prebid source. Each call builds a new configuration from
     * adConfig.extras.
     */
    internal suspend fun prebids(): List<PrebidResponse> {
        return toXMediatorPrebidResponse(prebidServiceWrapper.getPrebids(PrebidConfiguration(adConfig.extras)))
    }

    override fun requestLoad() {
        refreshProperties()
        // Clear the last load's waterfall data so events from this load never carry stale
        // properties. The listener callbacks fill it in again.
        waterfallProperties = CustomTrackingProperties.emptyTrackingProperties
        val prebidConfiguration = PrebidConfiguration(adConfig.extras)
        // Prebids are fetched first and passed to load. If createAd has not run yet, banner is
        // null and the fetched prebids are dropped without a load.
        coroutineScope.launch {
            val prebids = prebidServiceWrapper.getPrebids(prebidConfiguration)
            banner?.load(toXMediatorPrebidResponse(prebids))
        }
    }

    override fun getAdConfiguration(): AdAdapterConfiguration {
        return adConfig
    }

    override fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        // No banner means nothing has loaded, so no properties are returned.
        if (banner == null) return CustomTrackingProperties.emptyTrackingProperties

        val extraProperties = when (adSpaceEventType) {
            AdSpaceEventType.PREBID -> prebidServiceWrapper.prebidExtraProperties
            AdSpaceEventType.IMPRESSION -> prebidServiceWrapper.bidsExtraProperties
            else -> CustomTrackingProperties.emptyTrackingProperties
        }
        return waterfallProperties + adSpaceEventType.getDynamicDeviceProperties() + extraProperties
    }

    private fun notifyEvent(adSpaceEvent: AdSpaceEvent) {
        notify(adSpaceEvent)
    }

    override fun destroy() {
        banner?.destroy()
        // After cancel, MainScope runs no further launches. Pending prebid fetches and listener
        // callbacks are dropped, so this adapter cannot load again.
        coroutineScope.cancel()
    }

    override fun pause() {
        banner?.pause()
    }

    override fun resume() {
        banner?.resume()
    }

    override fun notify(event: AdSpaceEvent) {
        observableSupport.notify(event)
    }

    private fun createListener(): BannerListener {
        return object : BannerListener {

            override fun onFailedToLoad(bannerLoadError: BannerLoadError) {
                coroutineScope.launch {
                    if (bannerLoadError is BannerLoadError.NoFill) {
                        // Only NoFill carries a waterfall report. Other errors leave the
                        // properties empty from the reset in requestLoad.
                        waterfallProperties = withContext(Dispatchers.Default) { bannerLoadError.waterfallReport.toCustomTrackingProperties() }
                    }
                    notify(adEvent(AdSpaceEventType.FAILED_LOAD))
                }
            }

            override fun onLoaded(waterfallReport: WaterfallReport) {
                coroutineScope.launch {
                    // The report is converted off the main thread. It is assigned before LOADED is
                    // notified, so observers reading getEventExtraProperties see this load's data.
                    waterfallProperties = withContext(Dispatchers.Default) { waterfallReport.toCustomTrackingProperties() }
                    notify(adEvent(AdSpaceEventType.LOADED))
                }
            }

            override fun onClicked() {
                // CLICKED is not notified.
            }

            /**
             * Opening the ad is the event reported as CLICK.
             */
            override fun onOpened() {
                notify(adEvent(AdSpaceEventType.CLICK))
            }

            override fun onClosed() {
                // CLOSED is not notified.
            }
        }
    }

    internal fun adEvent(type: AdSpaceEventType) = AdSpaceEvent(type, adConfig)

    private fun isEnabled(tag: String): Boolean = XTags.contains(XTags.CategoryName("toggles"), XTags.TagName(tag))

    companion object {
        private const val BANNER_AUTOREFRESH_DISABLED_TAG = "xmediator_banner_autorefresh_disabled"
    }
}
