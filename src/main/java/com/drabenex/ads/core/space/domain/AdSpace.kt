package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.utils.Observable

/**
 * A named ad space bound to its target: what an app loads, shows and releases.
 */
interface AdSpace : Observable<AdSpaceEvent> {
    val name: String
    fun status(): AdStatus
    fun load()
    fun show()
    fun stop()
    fun resume()
    fun destroy()
}
