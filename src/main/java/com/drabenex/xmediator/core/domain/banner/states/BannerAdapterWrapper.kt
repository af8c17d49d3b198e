/*
 * Wraps a banner adapter and passes load, view and listener settings straight through, but takes
 * over its show events. At construction the wrapper puts its own show listener on the wrapped
 * adapter. Each event then goes to the showListener set on the wrapper, and events raised while
 * that is null wait in a queue. They are replayed, in order, to the next listener set.
 */
package com.drabenex.xmediator.core.domain.banner.states

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetector
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetectorDefault
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal class BannerAdapterWrapper(
    private val bannerAdapter: BannerAdapter,
    private val leakDetector: LeakDetector = LeakDetectorDefault,
) : BannerAdapter {

    private val eventQueue = mutableListOf<ShowAction>()

    init {
        // Set at construction so every show event from the adapter passes through addAction.
        // Replacing the adapter's listener afterwards would bypass the queue.
        bannerAdapter.showListener = showListener()
    }

    override fun destroy() {
        leakDetector.watch(bannerAdapter, "BannerAdapter received destroy()")
        bannerAdapter.destroy()
    }

    private fun showListener() = object : AdapterShowListener {
        override fun onNetworkImpression() {
            addAction(ShowAction.Impression)
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            addAction(ShowAction.FailedToShow(adapterShowError))
        }

        override fun onShowed() {
            addAction(ShowAction.Showed)
        }

        override fun onClicked() {
            addAction(ShowAction.Clicked)
        }

        override fun onDismissed() {
            addAction(ShowAction.Dismissed)
        }
    }

    // Actions are queued so they can be replayed to a listener set later
    private fun addAction(showAction: ShowAction) {
        // An event goes to the current listener. Only with no listener set is it queued, so the
        // next listener set gets it replayed once.
        showListener?.let { listener ->
            applyAction(listener, showAction)
        } ?: eventQueue.add(showAction)
    }

    /**
     * Only showListener is intercepted. loadListener, view, load and networkImpressionAware use
     * the wrapped adapter directly, so load callbacks are never queued.
     */
    override var loadListener: LoadableListener?
        get() = bannerAdapter.loadListener
        set(value) {
            bannerAdapter.loadListener = value
        }

    override var view: View?
        get() = bannerAdapter.view
        set(value) {
            bannerAdapter.view = value
        }

    override fun load() =
        bannerAdapter.load()

    override var networkImpressionAware: Boolean
        get() = bannerAdapter.networkImpressionAware
        set(value) {
            bannerAdapter.networkImpressionAware = value
        }

    private fun notifyPreviousEvents(listener: AdapterShowListener?) {
        // The queue is emptied even when the new listener is null, so setting null drops any
        // queued events.
        eventQueue.cloneAndClear().forEach { showAction ->
            listener?.let { applyAction(it, showAction) }
        }
    }

    override var showListener: AdapterShowListener? = null
        set(value) {
            // Replay runs before the field changes, so queued events reach the new listener ahead
            // of any event raised after it is set.
            notifyPreviousEvents(value)
            field = value
        }
}
