package com.drabenex.ads.core.space.domain.tracking

import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.webview.RendererCrashEvent

/**
 * Sends ad space events to the tracking service as "ad_<type>" with the space's name and id, the
 * custom properties set last and the event's own properties (these win on equal keys).
 */
class Tracker(private val trackingService: TrackingService) {

    private var customTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    fun setCustomTrackingProperties(customTrackingProperties: CustomTrackingProperties) {
        this.customTrackingProperties = customTrackingProperties
    }

    fun notify(event: AdSpaceEvent) {
        val spaceProperties = CustomTrackingProperties.from("ad_space" to event.adConfig.name, "ad_unit_id" to event.adConfig.id)
        trackingService.track(
            "ad_${event.type.name.lowercase()}",
            (spaceProperties plus customTrackingProperties plus event.extraTrackingProperties).get()
        )
    }

    fun notifyWebViewCrash(event: RendererCrashEvent) {
        val properties = mutableMapOf<String, Any>("reason" to event.reason)
        event.webViewUrl?.let { properties["url"] = it }
        event.webViewContainerActivityName?.let { properties["activity"] = it }
        trackingService.track("webview_crash", (customTrackingProperties.get() + properties))
    }
}
