/*
 * Drives one banner through a status machine that covers loading through the network adapter,
 * attaching the view, showing, pausing and reloading, and it broadcasts every status change to
 * observers. Calls from outside move the status forward, and events from the network adapter,
 * received in notify(), move it on from LOADING, PREBIDDING or PREPARED_TO_SHOW. previousStatus
 * and isPaused decide whether a finished load is shown at once or waits for resume(). Each load
 * request gets a new lifecycle_id and raises lifecycle_counter, and both are attached to every
 * event's extra properties.
 */
package com.drabenex.xads.xmediator.embedded.v2.bannerV2

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.BannerViewHandler
import com.drabenex.ads.core.space.domain.adapter.banner.EmbeddedNetworkAdapter
import com.drabenex.ads.core.space.domain.adapter.banner.LoaderStatus
import com.drabenex.ads.core.space.domain.adapter.webview.RendererCrashEvent
import com.drabenex.ads.core.space.domain.activity
import com.drabenex.ads.core.space.domain.applicationContext
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer
import java.util.UUID

/**
 * In charge of managing the AdNetwork ad lifecycle
 * and notifying the status of the ad.
 */
class EmbeddedAdAdapterLoader(
    private val bannerViewHandler: BannerViewHandler,
    private val networkAdapter: EmbeddedNetworkAdapter,
    val observableSupport: ObservableSupport<LoaderStatus> = ObservableSupport()
) : Observable<LoaderStatus> by observableSupport, Observer<AdSpaceEvent> {

    /**
     * Written only by changeAndNotifyStatus(), so observers see every change in order.
     */
    private var status = LoaderStatus.IDLE
    /**
     * Status at the moment the last load started.
     */
    private var previousStatus = LoaderStatus.IDLE
    /**
     * Set by pause() and cleared by resume() and showAd(); while set, a finished load is not
     * switched to EFFECTIVE_SHOW.
     */
    private var isPaused = false
    /**
     * Starts at 0 and counts load requests, so the first load carries 1.
     */
    private var lifecycleCounter = 0
    private var lifecycleId: UUID

    init {
        networkAdapter.addObserver(this)
        lifecycleId = UUID.randomUUID()
    }

    fun getAdConfiguration(): AdAdapterConfiguration {
        return networkAdapter.getAdConfiguration()
    }

    fun requestLoad(adTargetConfig: AdTargetConfig) {
        // A load already in flight absorbs repeated requests.
        if (status == LoaderStatus.LOADING || status == LoaderStatus.PREBIDDING) return
        // While the ad is shown, the current ad is kept and only reloaded. In every other status,
        // a fresh ad is created from the activity, or from the application context when there is
        // none, and handed to the view handler.
        if (status != LoaderStatus.EFFECTIVE_SHOW) {
            val activity = adTargetConfig.activity
            val ad = networkAdapter.createAd((activity ?: adTargetConfig.applicationContext))
            bannerViewHandler.setCurrentAd(ad)
        }
        refresh()
    }

    private fun refresh() {
        // A new id for each load lets events from different loads be told apart.
        lifecycleId = UUID.randomUUID()
        lifecycleCounter++
        // Kept through the PREBIDDING step, so adWasLoaded still sees where the load began.
        previousStatus = status
        changeAndNotifyStatus(LoaderStatus.LOADING)
        networkAdapter.requestLoad()
    }

    fun status(): LoaderStatus {
        return status
    }

    fun destroy() {
        networkAdapter.destroy()
        // Back to IDLE, so a later showAvailableAd() starts a new load.
        changeAndNotifyStatus(LoaderStatus.IDLE)
    }

    fun resume() {
        networkAdapter.resume()
        // A paused ad that was on screen is reloaded on resume. refresh() sets LOADING with
        // previousStatus EFFECTIVE_SHOW, and PREPARED_TO_SHOW follows at once, so adWasLoaded()
        // shows the new ad when it arrives.
        if (status == LoaderStatus.EFFECTIVE_SHOW && isPaused) {
            refresh()
            changeAndNotifyStatus(LoaderStatus.PREPARED_TO_SHOW)
        } else if (status == LoaderStatus.LOADED && previousStatus == LoaderStatus.EFFECTIVE_SHOW && isPaused) {
            // A reload of the shown ad that finished while paused shows now.
            changeAndNotifyStatus(LoaderStatus.EFFECTIVE_SHOW)
        }
        // Cleared last, after the checks above have read it.
        isPaused = false
    }

    fun pause() {
        networkAdapter.pause()
        // The status is left as it is; only the flag records the pause.
        isPaused = true
    }

    fun setCrashEventListener(crashEventListener: ((RendererCrashEvent) -> Unit)?) {
        bannerViewHandler.setRenderCrashEventListener(crashEventListener)
    }

    fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        val loaderExtraProperties = CustomTrackingProperties.from(
            mutableMapOf(
                "lifecycle_id" to lifecycleId.toString(),
                "lifecycle_counter" to lifecycleCounter
            )
        )
        // lifecycle_id and lifecycle_counter are added to the network adapter's properties for the
        // same event type.
        return networkAdapter.getEventExtraProperties(adSpaceEventType).plus(loaderExtraProperties)
    }

    fun showAvailableAd(adTargetConfig: AdTargetConfig) {
        bannerViewHandler.setCurrentTarget(adTargetConfig)
        // Only an empty or failed loader starts a load here; any other status reuses what is
        // loading or already loaded.
        when (status) {
            LoaderStatus.IDLE,
            LoaderStatus.FAILED_TO_LOAD -> {
                requestLoad(adTargetConfig)
            }
            else -> {}
        }
        // Example: from IDLE, requestLoad() sets LOADING, then showAd() attaches the view and sets
        // PREPARED_TO_SHOW; the later LOADED event leads to LOADED and then EFFECTIVE_SHOW.
        showAd()
    }

    private fun showAd() {
        // Showing cancels any pause, so a load that finishes afterwards goes straight to
        // EFFECTIVE_SHOW.
        isPaused = false
        when (status) {
            LoaderStatus.EFFECTIVE_SHOW -> return
            else -> bannerViewHandler.safeAttachAd()
        }
        // An ad that is already loaded shows at once; otherwise the attached view waits in
        // PREPARED_TO_SHOW until adWasLoaded() promotes it.
        when (status) {
            LoaderStatus.LOADED -> changeAndNotifyStatus(LoaderStatus.EFFECTIVE_SHOW)
            else -> changeAndNotifyStatus(LoaderStatus.PREPARED_TO_SHOW)
        }
    }

    override fun notify(event: AdSpaceEvent) {
        updateStatus(event)
    }

    private fun changeAndNotifyStatus(newStatus: LoaderStatus) {
        status = newStatus
        observableSupport.notify(status)
    }

    private fun updateStatus(event: AdSpaceEvent) {
        when {
            // Types are checked in this order and only the first match acts; other event types
            // leave the status unchanged.
            event.hasAnyTypeOf(AdSpaceEventType.LOADED) -> adWasLoaded()
            event.hasAnyTypeOf(AdSpaceEventType.FAILED_LOAD) -> changeAndNotifyStatus(LoaderStatus.FAILED_TO_LOAD)
            event.hasAnyTypeOf(AdSpaceEventType.PREBID) -> {
                when (status) {
                    // PREBIDDING is announced and PREPARED_TO_SHOW is restored at once, so the
                    // pending show is kept for when the load completes.
                    LoaderStatus.PREPARED_TO_SHOW -> {
                        changeAndNotifyStatus(LoaderStatus.PREBIDDING)
                        changeAndNotifyStatus(LoaderStatus.PREPARED_TO_SHOW)
                    }
                    else -> changeAndNotifyStatus(LoaderStatus.PREBIDDING)
                }
            }
            event.hasAnyTypeOf(AdSpaceEventType.CLICK) -> changeAndNotifyStatus(LoaderStatus.CLICKED)
        }
    }

    private fun adWasLoaded() {
        // A load that finishes in any other status, such as IDLE, LOADED, FAILED_TO_LOAD or
        // CLICKED, is ignored.
        when (status) {
            LoaderStatus.LOADING,
            LoaderStatus.PREBIDDING -> {
                // A reload started while the ad was on screen goes straight back to showing, unless
                // it is paused; resume() then shows it.
                val wasOnShow = previousStatus == LoaderStatus.EFFECTIVE_SHOW
                changeAndNotifyStatus(LoaderStatus.LOADED)
                if (wasOnShow && !isPaused) changeAndNotifyStatus(LoaderStatus.EFFECTIVE_SHOW)
            }
            // A load the caller already asked to show is announced as LOADED and shown unless
            // paused. If it is paused, resume() shows it only when previousStatus was
            // EFFECTIVE_SHOW.
            LoaderStatus.PREPARED_TO_SHOW,
            LoaderStatus.EFFECTIVE_SHOW -> {
                changeAndNotifyStatus(LoaderStatus.LOADED)
                if (!isPaused)
                    changeAndNotifyStatus(LoaderStatus.EFFECTIVE_SHOW)
            }
            else -> {}
        }
    }
}
