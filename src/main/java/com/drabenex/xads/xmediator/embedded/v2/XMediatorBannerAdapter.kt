/*
 * Wraps an XMediator banner as an embedded ad adapter that reports ad-space events to its
 * observers. createAd builds the banner once and attaches a listener. requestLoad clears the
 * tracking data, fetches prebids through the wrapper, then loads the banner inside the main-thread
 * coroutine scope. The listener turns waterfall results into waterfallProperties before notifying
 * LOADED or FAILED_LOAD. getEventExtraProperties combines those properties with device data and
 * prebid data that depends on the event type. Events from the prebid wrapper reach observers
 * through the same notify path as banner events.
 */
package com.drabenex.xads.xmediator.embedded.v2

import android.app.Activity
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
import com.drabenex.xads.xmediator.tracking.XMediatorPrebidServiceWrapper
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerListener
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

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

    /**
     * Null until createAd runs. While it is null, pause, resume, destroy and the load step in
     * requestLoad do nothing, and getEventExtraProperties returns empty properties.
     */
    private var banner: Banner? = null
    /**
     * MainScope runs its coroutines on the main dispatcher. destroy cancels it, so later launches
     * on it do not run.
     */
    internal val coroutineScope = MainScope()
    /**
     * Tracking data from the latest load outcome. requestLoad resets it to empty, and onLoaded or
     * a NoFill failure fills it again.
     */
    internal var waterfallProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    /**
     * Routing the wrapper's events through notifyEvent lets observers of this adapter receive
     * prebid events as well as banner events.
     */
    private val prebidServiceWrapper = XMediatorPrebidServiceWrapper(prebidService, adConfig).apply {
        notifyEvent = this@XMediatorBannerAdapter::notifyEvent
    }

    /**
     * Later calls return the view already created, so each adapter owns at most one banner. The
     * context must be an Activity, or the cast throws ClassCastException. The banner size is fixed
     * to Phone.
     */
    override fun createAd(context: Context): View {
        banner?.view?.let { return it }
        banner = Banner.create(
            activity = context as Activity,
            adUnitId = adConfig.id,
            bannerSize = BannerSize.Phone,
            test = isDebug,
        ).apply { listener = createListener() }
        return banner!!.view
    }

    override fun requestLoad() {
        refreshProperties()
        // Clearing here stops properties from an earlier load being attached to events from this
        // one.
        waterfallProperties = CustomTrackingProperties.emptyTrackingProperties
        val prebidConfiguration = PrebidConfiguration(adConfig.extras)
        // Prebids are fetched first (the PREBID event), then the banner loads with its own
        // bidding. If createAd has not run yet, banner is null and nothing is loaded.
        coroutineScope.launch {
            prebidServiceWrapper.getPrebids(prebidConfiguration)
            banner?.load()
        }
    }

    override fun getAdConfiguration(): AdAdapterConfiguration {
        return adConfig
    }

    override fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        // A call made before createAd gets no properties at all, not even device data.
        if (banner == null) return CustomTrackingProperties.emptyTrackingProperties

        // For example, IMPRESSION gets waterfall, device and bid properties, while CLICK gets only
        // waterfall and device properties.
        val extraProperties = when (adSpaceEventType) {
            AdSpaceEventType.PREBID -> prebidServiceWrapper.prebidExtraProperties
            AdSpaceEventType.IMPRESSION -> prebidServiceWrapper.bidsExtraProperties
            else -> CustomTrackingProperties.emptyTrackingProperties
        }
        return waterfallProperties + adSpaceEventType.getDynamicDeviceProperties() + extraProperties
    }

    private fun notifyEvent(adSpaceEvent: AdSpaceEvent) {
        // Passes the event to the overridden notify, which hands it to observableSupport.
        notify(adSpaceEvent)
    }

    /**
     * Cancelling the scope also stops a prebid fetch that is still suspended in requestLoad, so
     * its banner load never runs.
     */
    override fun destroy() {
        banner?.destroy()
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

            override fun onFailedToLoad(loadError: LoadError) {
                // The property write and the notify run in order on the main thread, after the
                // conversion on Dispatchers.Default returns.
                coroutineScope.launch {
                    if (loadError is LoadError.NoFill) {
                        // Only NoFill carries a waterfall result. Other errors leave the
                        // properties empty from the reset in requestLoad.
                        waterfallProperties = withContext(Dispatchers.Default) { loadError.waterfallResult.toCustomTrackingProperties() }
                    }
                    notify(adEvent(AdSpaceEventType.FAILED_LOAD))
                }
            }

            override fun onLoaded(waterfallResult: WaterfallResult) {
                coroutineScope.launch {
                    // The result is converted off the main thread. It is assigned before LOADED is
                    // notified, so observers reading getEventExtraProperties see this load's data.
                    waterfallProperties = withContext(Dispatchers.Default) { waterfallResult.toCustomTrackingProperties() }
                    notify(adEvent(AdSpaceEventType.LOADED))
                }
            }

            override fun onShowed() {
                // Showing is tracked by the loader, not here.
            }

            /**
             * A click on the ad is reported as CLICK.
             */
            override fun onClicked() {
                // Notified straight away, without a coroutine, and without changing
                // waterfallProperties.
                notify(adEvent(AdSpaceEventType.CLICK))
            }

            override fun onDismissed() {
                // CLOSED is not notified.
            }

            /**
             * Show failures raise no event.
             */
            override fun onFailedToShow(showError: ShowError) {}
        }
    }

    /**
     * Every event this adapter emits carries its own configuration, so observers can tell which ad
     * space it came from.
     */
    internal fun adEvent(type: AdSpaceEventType) = AdSpaceEvent(type, adConfig)

    private fun isEnabled(tag: String): Boolean = XTags.contains(XTags.CategoryName("toggles"), XTags.TagName(tag))

    companion object {
        private const val BANNER_AUTOREFRESH_DISABLED_TAG = "xmediator_banner_autorefresh_disabled"
    }
}
