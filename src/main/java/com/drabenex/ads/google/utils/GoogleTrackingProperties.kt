package com.drabenex.ads.google.utils

import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.google.android.gms.ads.ResponseInfo

/**
 * The ad unit, and for load results and impressions what the response tells of the waterfall.
 */
fun googleCustomTrackingProperties(
    adUnitId: String,
    adSpaceEventType: AdSpaceEventType,
    responseInfo: ResponseInfo?,
    prebidResults: PrebidResults? = null,
): CustomTrackingProperties = when (adSpaceEventType) {
    AdSpaceEventType.LOADED,
    AdSpaceEventType.FAILED_LOAD,
    AdSpaceEventType.IMPRESSION -> CustomTrackingProperties.from(parseWaterfall(adUnitId, responseInfo, prebidResults))
    else -> CustomTrackingProperties.from("adunit_id" to adUnitId)
}

/**
 * The ad unit, the response id, the class of the network that filled and the best bid price.
 */
fun parseWaterfall(adUnitId: String, responseInfo: ResponseInfo?, prebidResults: PrebidResults?): Map<String, Any> {
    val properties = mutableMapOf<String, Any>("adunit_id" to adUnitId)
    responseInfo?.responseId?.let { properties["response_id"] = it }
    responseInfo?.mediationAdapterClassName?.let { properties["waterfall_classnames"] = it }
    prebidResults?.bids?.filterIsInstance<SuccessBid>()?.mapNotNull { it.cpm?.toDouble() }?.maxOrNull()?.let {
        properties["waterfall_ecpm"] = it
    }
    return properties
}
