package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.Observer

/**
 * A fullscreen ad of one space: loads, reports its status, shows, and emits its events to
 * observers. Events it is notified of come from its space.
 */
interface AdAdapter : Observable<AdSpaceEvent>, Observer<AdSpaceEvent> {
    val adConfig: AdAdapterConfiguration

    fun requestStatus(): AdStatus

    fun requestLoad(targetConfig: AdTargetConfig)

    fun showOn(targetConfig: AdTargetConfig)

    fun dispose()

    fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties

    fun setCustomProperties(customTrackingProperties: CustomTrackingProperties)
}
