/*
 * Contract for a prebid service: getPrebids suspends and yields a T or null per configuration,
 * alongside mutable tracking properties and an optional notifyEvent hook.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2

import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.prebid.PrebidConfiguration

interface PrebidServiceWrapper<T> {
    var bidsExtraProperties: CustomTrackingProperties
    var prebidExtraProperties: CustomTrackingProperties
    var notifyEvent: ((AdSpaceEvent) -> Unit)?

    suspend fun getPrebids(prebidConfiguration: PrebidConfiguration): T?

    fun clear()
}
