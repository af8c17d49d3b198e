package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener

/**
 * Base of a network's fullscreen ad. A subclass implements the on* hooks and reports load results
 * to loadListener and display events to showListener.
 */
abstract class InterstitialAdapter : Loadable {
    override var loadListener: LoadableListener? = null

    protected var showListener: AdapterShowListener? = null
        private set

    fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    abstract fun isReady(): Boolean

    final override fun load() = onLoad()

    fun show(activity: Activity) = onShowed(activity)

    final override fun destroy() = onDestroy()

    protected abstract fun onLoad()

    protected abstract fun onShowed(activity: Activity)

    protected abstract fun onDestroy()
}
