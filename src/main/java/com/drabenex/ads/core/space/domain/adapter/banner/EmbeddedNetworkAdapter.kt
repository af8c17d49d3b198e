package com.drabenex.ads.core.space.domain.adapter.banner

import android.content.Context
import android.view.View
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.utils.Observable

/**
 * A network's banner: creates its view, loads into it and reports LOADED, FAILED_LOAD, PREBID and
 * CLICK to its observers.
 */
interface EmbeddedNetworkAdapter : Observable<AdSpaceEvent> {
    fun createAd(context: Context): View

    fun requestLoad()

    fun getAdConfiguration(): AdAdapterConfiguration

    fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties

    fun destroy()

    fun pause()

    fun resume()

    fun notify(event: AdSpaceEvent)
}
