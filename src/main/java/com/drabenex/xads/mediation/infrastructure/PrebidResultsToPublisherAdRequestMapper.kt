/*
 * Turns prebid mediation results into a Google Ad Manager PublisherAdRequest whose custom
 * targeting carries the bid keys. The dictionaries of successful bids are merged into one map, and
 * each entry becomes a targeting value. The builder then goes through the test-device and
 * non-personalized steps before build.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.xads.mediation.MediationAPI
import com.google.android.gms.ads.doubleclick.PublisherAdRequest

fun MediationAPI.MediationPrebidResults.toPublisherAdRequest(context: Context): PublisherAdRequest {
    val bids = mergeBids(this)

    return PublisherAdRequest.Builder()
        .addSegmentProperties(bids)
        .setTestDevice(false, TestDeviceInfo(context).deviceId)
        .addNonPersonalizedAdsFlags()
        .build()
}

/**
 * Only SuccessMediationBid entries count, and they are applied in list order, so a later bid
 * overwrites a shared key: {hb_pb:"1.0"} then {hb_pb:"2.0"} leaves "2.0".
 */
private fun mergeBids(prebidResults: MediationAPI.MediationPrebidResults): HashMap<String, Any> =
    HashMap<String, Any>().also { resultMap ->
        prebidResults.mediationBids.filterIsInstance<MediationAPI.MediationBid.SuccessMediationBid>()
            .map { it.bidDictionary }
            .forEach { resultMap.putAll(it) }
    }

private fun PublisherAdRequest.Builder.addSegmentProperties(bids: Map<String, Any>): PublisherAdRequest.Builder {
    // List values become multi-value targeting, and any other value goes through toString, so 1.5
    // becomes "1.5".
    bids.onEach { (key, value) ->
        if (value is List<*>) addCustomTargeting(key, value as List<String>)
        else addCustomTargeting(key, value.toString())
    }

    return this
}

private fun PublisherAdRequest.Builder.setTestDevice(isDebug: Boolean, deviceId: String) =
    apply {
        if (isDebug) {
            addTestDevice(deviceId)
            addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        }
    }

private fun PublisherAdRequest.Builder.addNonPersonalizedAdsFlags() = apply {
}
