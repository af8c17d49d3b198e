package com.drabenex.ads.google.dfp

import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.google.android.gms.ads.doubleclick.PublisherAdRequest

/**
 * Builds the DFP request: the segment values and the targeting of every successful bid as custom
 * targeting, and this device as a test device in debug.
 */
class PrebidResultsToPublisherAdRequestMapper {

    fun map(
        customSegmentProperties: CustomSegmentProperties,
        isDebug: Boolean,
        deviceId: String,
        prebidResults: PrebidResults,
    ): PublisherAdRequest {
        val builder = PublisherAdRequest.Builder()
        customSegmentProperties.properties.forEach { (key, value) -> builder.addCustomTargeting(key, value) }
        prebidResults.bids.filterIsInstance<SuccessBid>().forEach { bid ->
            bid.bidDictionary.forEach { (key, value) ->
                if (value is List<*>) builder.addCustomTargeting(key, value.map { it.toString() })
                else builder.addCustomTargeting(key, value.toString())
            }
        }
        if (isDebug) builder.addTestDevice(deviceId)
        return builder.build()
    }
}
