/*
 * Lists adapter lifecycle events, each tied to the AdSpaceEventType of the same name, so an
 * adapter event can be turned into an ad space event.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2

import com.drabenex.ads.core.space.domain.AdSpaceEventType

enum class NetworkAdapterEvent(
    val adSpaceEventType: AdSpaceEventType,
) {
    LOADED(AdSpaceEventType.LOADED),
    FAILED_LOAD(AdSpaceEventType.FAILED_LOAD),
    CLICK(AdSpaceEventType.CLICK),
    SHOW(AdSpaceEventType.SHOW),
    IMPRESSION(AdSpaceEventType.IMPRESSION),
    CLOSED(AdSpaceEventType.CLOSED),
    COMPLETED(AdSpaceEventType.COMPLETED),
    CANCELED(AdSpaceEventType.CANCELED),
    FAILED_SHOW(AdSpaceEventType.FAILED_SHOW),
}
