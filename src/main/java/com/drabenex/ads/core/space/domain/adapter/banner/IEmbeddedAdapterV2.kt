/*
 * A banner adapter that EmbeddedAdSpaceV2 drives: each space call is forwarded here with the
 * space's container target, and the space's observers are this adapter's observers. It also
 * supplies the extra properties for an event type and accepts custom tracking properties.
 */
package com.drabenex.ads.core.space.domain.adapter.banner

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.utils.Observable

interface IEmbeddedAdapterV2 : Observable<AdSpaceEvent> {
    fun getAdConfig(): AdAdapterConfiguration

    fun requestStatus(): AdStatus

    fun requestLoad(targetConfig: AdTargetConfig)

    fun showOn(targetConfig: AdTargetConfig)

    fun stop()

    fun resume()

    fun destroy()

    fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties

    fun setCustomProperties(customTrackingProperties: CustomTrackingProperties)
}
