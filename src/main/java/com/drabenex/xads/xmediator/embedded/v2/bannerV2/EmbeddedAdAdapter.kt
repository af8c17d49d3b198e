/*
 * Turns the loader's status changes into ad space events and sends each one first to the tracker
 * and then to this adapter's own observers. Calls from the ad space (load, show, stop, resume and
 * destroy) go to the loader, which reports back through notify(). The load and impression counters
 * and the impression start time live here. They are attached as extra properties to LOADED,
 * FAILED_LOAD, IMPRESSION and HIDDEN events, next to a random adapter_id that is fixed for the
 * adapter's lifetime.
 */
package com.drabenex.xads.xmediator.embedded.v2.bannerV2

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.banner.IEmbeddedAdapterV2
import com.drabenex.ads.core.space.domain.adapter.banner.LoaderStatus
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.utils.AdsUtil
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer
import java.util.UUID

open class EmbeddedAdAdapter(
    private val tracker: Tracker,
    private val loader: EmbeddedAdAdapterLoader,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport()
) : Observable<AdSpaceEvent> by observableSupport, IEmbeddedAdapterV2, Observer<LoaderStatus> {

    /**
     * Start of the current impression in epoch millis; 0 means not stamped yet, so
     * computeImpression() sets it on the next EFFECTIVE_SHOW.
     */
    private var impressionBeginning = 0L
    /**
     * Counts EFFECTIVE_SHOW notifications since the last LOADING and is reset there, so
     * impression_number starts again from 1 after each load request.
     */
    private var impressionCount = 0
    /**
     * Counts finished loads, successful or failed, for the whole life of the adapter; it is never
     * reset.
     */
    private var loadCount = 0
    /**
     * Written only in stop() while the ad is shown, and sent as impression_duration on HIDDEN when
     * above 0.
     */
    private var impressionDuration = 0L
    private var adapterId: UUID

    init {
        // From here on, every loader status change comes back through notify(), including changes
        // caused by the calls below.
        loader.addObserver(this)
        loader.setCrashEventListener { tracker.notifyWebViewCrash(it) }
        adapterId =UUID.randomUUID()
    }

    override fun getAdConfig(): AdAdapterConfiguration {
        return loader.getAdConfiguration()
    }

    override fun requestStatus(): AdStatus {
        // Only IDLE, LOADING and PREBIDDING report UNAVAILABLE; any other status, FAILED_TO_LOAD
        // and PREPARED_TO_SHOW included, reports AVAILABLE.
        return when (loader.status()) {
            LoaderStatus.IDLE,
            LoaderStatus.LOADING,
            LoaderStatus.PREBIDDING -> AdStatus.UNAVAILABLE
            else -> AdStatus.AVAILABLE
        }
    }

    override fun requestLoad(targetConfig: AdTargetConfig) {
        loader.requestLoad(targetConfig)
    }

    override fun destroy() {
        loader.destroy()
    }

    override fun stop() {
        notifyEventAsAdIsHiding()
        loader.pause()
    }

    private fun notifyEventAsAdIsHiding() {
        // A shown ad reports HIDDEN with how long it was on screen; any other status reports
        // NOT_READY instead.
        if (loader.status() == LoaderStatus.EFFECTIVE_SHOW) {
            impressionDuration = AdsUtil.getMillis(System.currentTimeMillis() - impressionBeginning)
            notifyAdSpaceEvent(adSpaceEvent(AdSpaceEventType.HIDDEN))
        } else {
            notifyAdSpaceEvent(adSpaceEvent(AdSpaceEventType.NOT_READY))
        }
    }

    override fun resume() {
        loader.resume()
        // Checked after loader.resume(), which may already have moved the status away from
        // EFFECTIVE_SHOW. Then the start is cleared, so computeImpression() stamps the moment the
        // reloaded ad shows and the paused time is not counted.
        if (loader.status() == LoaderStatus.EFFECTIVE_SHOW)
            impressionBeginning = System.currentTimeMillis()
        else
            impressionBeginning = 0L
    }

    override fun showOn(targetConfig: AdTargetConfig) {
        when (loader.status()) {
            // If the ad is already on screen or already waiting for its load, a second show call
            // sends no INTENTION_SHOW and changes nothing.
            LoaderStatus.EFFECTIVE_SHOW -> return
            LoaderStatus.PREPARED_TO_SHOW -> return
            else -> {
                // Cleared so that the EFFECTIVE_SHOW this call leads to stamps a fresh start time
                // instead of keeping one from an earlier show.
                impressionBeginning = 0L
                notifyAdSpaceEvent(adSpaceEvent(AdSpaceEventType.INTENTION_SHOW))
                loader.showAvailableAd(targetConfig)
            }
        }
    }

    override fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        var adapterProperties = CustomTrackingProperties.from(
                "adapter_id" to adapterId.toString()
        )
        getExtraPropertiesFor(adSpaceEventType)?.let {
            adapterProperties = adapterProperties.plus(it)
        }
        // adapter_id and the counter for this event type are added to what the loader returns for
        // the same type.
        return loader.getEventExtraProperties(adSpaceEventType).plus(adapterProperties)
    }

    private fun getExtraPropertiesFor(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties? {
        return when (adSpaceEventType) {
            AdSpaceEventType.LOADED, AdSpaceEventType.FAILED_LOAD -> {
                CustomTrackingProperties.from("load_number" to loadCount)
            }
            AdSpaceEventType.IMPRESSION -> {
                CustomTrackingProperties.from("impression_number" to impressionCount)
            }
            AdSpaceEventType.HIDDEN -> {
                // A duration of 0, meaning nothing has been measured yet, adds no key.
                if(impressionDuration > 0){
                    CustomTrackingProperties.from("impression_duration" to impressionDuration.toString())
                } else {
                    null
                }
            }
            else -> null
        }
    }

    override fun setCustomProperties(customTrackingProperties: CustomTrackingProperties) {
        tracker.setCustomTrackingProperties(customTrackingProperties)
    }

    override fun notify(event: LoaderStatus) {
        val adSpaceEvent = when (event) {
            LoaderStatus.LOADING -> {
                val requested = adSpaceEvent(AdSpaceEventType.REQUESTED)
                // A new load request starts a new impression count.
                impressionCount = 0
                requested
            }
            LoaderStatus.LOADED ->{
                // Incremented before the event is built, so the first load reports load_number 1;
                // a failure followed by a success reports 1 and then 2.
                loadCount++
                adSpaceEvent(AdSpaceEventType.LOADED)
            }
            LoaderStatus.FAILED_TO_LOAD -> {
                loadCount++
                adSpaceEvent(AdSpaceEventType.FAILED_LOAD)
            }
            LoaderStatus.EFFECTIVE_SHOW -> {
                // The counter goes up first, so the first show after a load reports
                // impression_number 1. SHOW is sent right away, and IMPRESSION is sent after it by
                // the check below.
                computeImpression()
                val show = adSpaceEvent(AdSpaceEventType.SHOW)
                notifyAdSpaceEvent(show)
                adSpaceEvent(AdSpaceEventType.IMPRESSION)
            }
            LoaderStatus.CLICKED -> adSpaceEvent(AdSpaceEventType.CLICK)
            LoaderStatus.PREBIDDING -> adSpaceEvent(AdSpaceEventType.PREBID)
            else -> null
        }
        // Statuses without a mapping, such as IDLE or PREPARED_TO_SHOW, produce no event.
        if(adSpaceEvent != null){
            notifyAdSpaceEvent(adSpaceEvent)
        }
    }

    /**
     * Keeps an existing start time, because resume() may already have stamped it; showOn() and
     * resume() set it to 0 when a new stamp is wanted.
     */
    private fun computeImpression() {
        impressionCount++
        if (impressionBeginning == 0L) {
            impressionBeginning = System.currentTimeMillis()
        }
    }

    private fun notifyAdSpaceEvent(eventWithExtraProperties: AdSpaceEvent) {
        // The tracker gets each event before the other observers do.
        tracker.notify(eventWithExtraProperties)
        observableSupport.notify(eventWithExtraProperties)
    }

    /**
     * Merges the loader's properties with getEventExtraProperties(), which itself starts from the
     * loader's properties and adds the adapter's ones for this type.
     */
    private fun adSpaceEvent(type: AdSpaceEventType): AdSpaceEvent {
        return AdSpaceEvent(
                type,
                getAdConfig(),
                loader.getEventExtraProperties(type).plus(getEventExtraProperties(type))
        )
    }
}
