/*
 * Drives one full-screen ad on top of a network adapter through a state machine with IDLE,
 * LOADING, LOADED and PRESENTING. requestLoad starts a load only from IDLE; otherwise it stores
 * the target and reloads it once the current ad finishes. showOn presents only from LOADED.
 * Callbacks from the network adapter are accepted only in the state each event expects; they are
 * then tracked, applied as a state change, and on terminal events the network adapter is cleared.
 * Every event goes through track, which appends lifecycle ids and network properties (plus bid
 * data for impressions) before notifying both the tracker and the observers.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2

import android.app.Activity
import android.content.Context

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.activity
import com.drabenex.ads.core.space.domain.applicationContext
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.context.RetrieveContextResolver
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.prebid.PrebidConfiguration

class FullscreenAdAdapterV2<T>(
    private val isDebug: Boolean,
    private val prebidServiceWrapper: PrebidServiceWrapper<T>? = null,
    private val tracker: Tracker,
    private val networkAdapter: FullscreenNetworkAdapter<T>,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport(),
    override val adConfig: AdAdapterConfiguration,
) : Observable<AdSpaceEvent>, AdAdapter {

    enum class State {
        IDLE, LOADING, LOADED, PRESENTING
    }

    /**
     * Set when the last load ended in FAILED_LOAD. It separates "not_available" from
     * "not_requested" when a show fails while IDLE.
     */
    private var lastRequestFailed: Boolean = false
    // Load requested while the adapter is busy; issued once the current ad is done.
    private var pendingAdTargetConfig: AdTargetConfig? = null
    private var currentState = State.IDLE

    /**
     * Renewed through increment on each accepted load request, so every event is tagged with the
     * current load cycle.
     */
    private var lifecycle: AdapterLifecycle = AdapterLifecycle()

    private val retrieveContextResolver: RetrieveContextResolver = RetrieveContextResolver()

    /**
     * Hooks both callbacks at construction, so events from the network adapter and from the prebid
     * wrapper flow back into this adapter from the start.
     */
    init {
        networkAdapter.eventCallback = ::onNetworkAdapterEvent
        prebidServiceWrapper?.notifyEvent = ::onPrebidEvent
    }

    /**
     * Each status query also emits a status event, except UNAVAILABLE, which is not tracked.
     */
    override fun requestStatus(): AdStatus = networkAdapter.status().also(::trackStatus)

    override fun requestLoad(targetConfig: AdTargetConfig) {
        // Only the latest deferred request is kept; any earlier pending target is overwritten.
        if (currentState isNot State.IDLE) {
            pendingAdTargetConfig = targetConfig
            return
        }

        currentState = State.LOADING
        lastRequestFailed = false
        // Incremented before REQUESTED is tracked, so that event already carries the new lifecycle
        // id and counter.
        lifecycle.increment()

        track(AdSpaceEvent(AdSpaceEventType.REQUESTED, adConfig))

        // The context given to the resolver is the target's activity, or the application context
        // when there is none.
        retrieveContextResolver.resolveLoad()
            .context(targetConfig.context)
            .let {
                // Bids are fetched through onRequestBids, which yields null when no prebid wrapper
                // was given.
                networkAdapter.load(
                    context = it,
                    isDebug = isDebug,
                    adConfig = adConfig,
                    requestBids = ::onRequestBids
                )
            }
    }

    override fun showOn(targetConfig: AdTargetConfig) {
        // INTENTION_SHOW is tracked on every call, even when the show is then ignored or fails.
        track(AdSpaceEvent(AdSpaceEventType.INTENTION_SHOW, adConfig))

        // A second show while already presenting is ignored without any failure event.
        if (currentState == State.PRESENTING) return
        if (currentState isNot State.LOADED) {
            track(AdSpaceEvent(AdSpaceEventType.FAILED_SHOW, adConfig, getShowFailureReason()))
            return
        }

        // Without an activity the call returns while still LOADED and emits no failure event, so a
        // later show can still succeed.
        val targetActivity = targetConfig.activity ?: return
        currentState = State.PRESENTING
        val contextResolver = retrieveContextResolver.resolveShow()

        (contextResolver.context(targetActivity) as Activity)
            .let(networkAdapter::show)
    }

    private fun onNetworkAdapterEvent(
        networkAdapterEvent: NetworkAdapterEvent,
        extraProperties: CustomTrackingProperties
        ) {
        // Events arriving in an unexpected state are dropped untracked. For example, a LOADED
        // arriving while IDLE is dropped, and so is a CLICK arriving while only LOADED.
        if (currentState isNot networkAdapterEvent.validState) return

        track(
            AdSpaceEvent(
                networkAdapterEvent.adSpaceEventType,
                adConfig,
                extraProperties
            )
        )
        transitionState(networkAdapterEvent)
        // Runs after the state has moved to IDLE, so a pending request issued from here passes the
        // IDLE check in requestLoad.
        clearAdapterOnComplete(networkAdapterEvent)
    }

    private fun transitionState(networkAdapterEvent: NetworkAdapterEvent) {
        networkAdapterEvent.targetState?.let {
            currentState = it
        }
    }


    private fun clearAdapterOnComplete(networkAdapterEvent: NetworkAdapterEvent) {
        when (networkAdapterEvent) {
            // A pending request is not replayed on a failed load. It stays stored until a later
            // COMPLETED, FAILED_SHOW or CANCELED.
            NetworkAdapterEvent.FAILED_LOAD -> {
                networkAdapter.clear()
                lastRequestFailed = true
            }
            NetworkAdapterEvent.COMPLETED,
            NetworkAdapterEvent.FAILED_SHOW,
            NetworkAdapterEvent.CANCELED
            -> {
                networkAdapter.clear()
                // The pending target is cleared before requestLoad runs, and requestLoad now sees
                // IDLE and starts loading it.
                pendingAdTargetConfig?.let { targetConfig ->
                    pendingAdTargetConfig = null
                    requestLoad(targetConfig)
                }
            }
            else -> Unit
        }
    }

    /**
     * Returns null when no prebid wrapper is configured; otherwise the wrapper fetches bids using
     * the configuration's extras.
     */
    private suspend fun onRequestBids(): T? = prebidServiceWrapper?.getPrebids(
        PrebidConfiguration(adConfig.extras)
    )

    private fun onPrebidEvent(adSpaceEvent: AdSpaceEvent) = track(adSpaceEvent)

    /**
     * An outside COMPLETED goes through the same state check as network callbacks. It takes effect
     * only while PRESENTING, and then resets the adapter to IDLE and clears it. Every other event
     * type is only tracked.
     */
    override fun notify(event: AdSpaceEvent) {
        when (event.type) {
            AdSpaceEventType.COMPLETED -> onNetworkAdapterEvent(
                NetworkAdapterEvent.COMPLETED, event.extraTrackingProperties
            )
            else -> track(event)
        }
    }

    override fun dispose() {}

    /**
     * Called only from showOn after the PRESENTING and LOADED cases have already returned, so the
     * error branch is not reached from there.
     */
    private fun getShowFailureReason(): CustomTrackingProperties {
        val reason = when (currentState) {
            // IDLE after a FAILED_LOAD gives "not_available". IDLE before any load, or after an ad
            // completed, gives "not_requested".
            State.IDLE -> if (lastRequestFailed) "not_available" else "not_requested"
            State.LOADING -> "not_ready"
            State.PRESENTING, State.LOADED -> error("State $currentState has no show failure reason.")
        }
        return CustomTrackingProperties.from("reason" to reason)
    }

    private fun trackStatus(adStatus: AdStatus) {
        val eventType = when (adStatus) {
            AdStatus.DISABLED -> AdSpaceEventType.STATUS_NOT_READY
            AdStatus.AVAILABLE -> AdSpaceEventType.STATUS_READY
            AdStatus.UNAVAILABLE -> return
        }
        track(AdSpaceEvent(eventType, adConfig))
    }

    private fun track(adSpaceEvent: AdSpaceEvent) {
        // Bid properties are added only to IMPRESSION events, and only when a prebid wrapper
        // exists.
        val bidsExtras = if (adSpaceEvent.type == AdSpaceEventType.IMPRESSION && prebidServiceWrapper != null) {
            prebidServiceWrapper.bidsExtraProperties
        } else {
            CustomTrackingProperties.emptyTrackingProperties
        }
        // Every outgoing event is enriched with the current lifecycle ids and with the network
        // adapter's properties for this event type.
        val trackedEvent = adSpaceEvent.append(
            lifecycle.getTrackingProperties() plus
                    networkAdapter.getExtraTrackingProperties(adSpaceEvent.type) plus
                    bidsExtras
        )

        tracker.notify(trackedEvent)
        observableSupport.notify(trackedEvent)
    }

    /**
     * Applies the same enrichment as track, but without the bid properties.
     */
    override fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        lifecycle.getTrackingProperties() plus networkAdapter.getExtraTrackingProperties(adSpaceEventType)

    override fun setCustomProperties(customTrackingProperties: CustomTrackingProperties) {
        // The custom properties are combined with the current lifecycle ids before they are handed
        // to the tracker.
        tracker.setCustomTrackingProperties(
            lifecycle.getTrackingProperties() plus customTrackingProperties
        )
    }

    override fun addObserver(observer: Observer<AdSpaceEvent>) = observableSupport.addObserver(observer)

    override fun clearObservers() = observableSupport.clearObservers()

    override fun removeObserver(observer: Observer<AdSpaceEvent>) = observableSupport.removeObserver(observer)
}

/**
 * Uses the activity when it is set, and otherwise the application context.
 */
private val AdTargetConfig.context: Context get() = activity ?: applicationContext

// State in which the adapter is expected to be when the event arrives
private val NetworkAdapterEvent.validState: FullscreenAdAdapterV2.State
    get() =
        when (this) {
            // Load outcomes are accepted only while a load is in progress.
            NetworkAdapterEvent.LOADED,
            NetworkAdapterEvent.FAILED_LOAD,
            -> FullscreenAdAdapterV2.State.LOADING
            // All display events require PRESENTING, so one arriving after the adapter was reset
            // is dropped.
            NetworkAdapterEvent.CLICK,
            NetworkAdapterEvent.SHOW,
            NetworkAdapterEvent.IMPRESSION,
            NetworkAdapterEvent.CLOSED,
            NetworkAdapterEvent.COMPLETED,
            NetworkAdapterEvent.FAILED_SHOW,
            NetworkAdapterEvent.CANCELED,
            -> FullscreenAdAdapterV2.State.PRESENTING
        }

// State to move to after the event, or null to keep the current one
private val NetworkAdapterEvent.targetState: FullscreenAdAdapterV2.State?
    get() =
        when (this) {
            // These are tracked without a state change. CLOSED does not end the presentation; only
            // COMPLETED, FAILED_SHOW or CANCELED do.
            NetworkAdapterEvent.CLICK,
            NetworkAdapterEvent.SHOW,
            NetworkAdapterEvent.IMPRESSION,
            NetworkAdapterEvent.CLOSED,
            -> null
            NetworkAdapterEvent.LOADED -> FullscreenAdAdapterV2.State.LOADED
            // Failures and normal completion all return to IDLE, which lets requestLoad start
            // again.
            NetworkAdapterEvent.FAILED_LOAD,
            NetworkAdapterEvent.FAILED_SHOW,
            NetworkAdapterEvent.CANCELED,
            NetworkAdapterEvent.COMPLETED,
            -> FullscreenAdAdapterV2.State.IDLE
        }

/**
 * An infix inequality that lets state checks read as "currentState isNot State.IDLE".
 */
private infix fun FullscreenAdAdapterV2.State.isNot(targetState: FullscreenAdAdapterV2.State) = this != targetState
