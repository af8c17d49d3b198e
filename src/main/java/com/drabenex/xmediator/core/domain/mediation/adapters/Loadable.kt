package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener

/**
 * Anything the waterfall can load: the result of load() is reported to loadListener.
 */
interface Loadable {
    var loadListener: LoadableListener?

    fun load()

    fun destroy()
}
