package com.drabenex.xmediator.core.domain.interstitial.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Load outcome of a Loadable. A network that knows the creative id of the filled ad may pass it.
 */
interface LoadableListener {
    fun onLoaded(creativeId: String? = null)

    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}
