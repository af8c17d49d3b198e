/*
 * Flattens a Google Mobile Ads ResponseInfo into a key-value map. It starts from the entries
 * returned by parseWaterfall, then writes the ad unit id. When the response has them, it also
 * writes the adapter class name with its mapped network label and the response id.
 */
package com.drabenex.xads.mediation.infrastructure.mediators

import com.drabenex.ads.google.utils.parseWaterfall
import com.google.android.gms.ads.ResponseInfo

object GAMParser {

    const val WATERFALL = "waterfall"

    const val ADUNIT_ID = "adunit_id"
    const val NETWORK = "network"
    const val NETWORK_CLASSNAME = "network_classname"
    const val CREATIVE_ID = "creative_id"

    const val ESTIMATED_ECPM = "estimated_ecpm"

    const val WATERFALL_ECPM = "waterfall_ecpm"
    const val WATERFALL_RAW = "waterfall_raw"
    const val WATERFALL_LATENCY = "waterfall_latency"
    const val WATERFALL_NETWORK_LATENCY = "waterfall_network_latency"
    const val WATERFALL_NETWORK_POSITION = "waterfall_network_position"
    const val WATERFALL_POSITION = "waterfall_position"
    const val WATERFALL_CLASSNAMES = "waterfall_classnames"
    const val WATERFALL_NETWORK_ERROR = "waterfall_network_error"
    const val WATERFALL_MEDIATION_ERROR = "waterfall_mediation_error"

    const val LATENCY = "latency"

    fun parse(responseInfo: ResponseInfo, adUnitId: String): Map<String, Any> =
        mutableMapOf<String, Any>()
            .apply {
                // This runs first, so the keys written below replace any same-named entries from
                // the waterfall.
                putAll(parseWaterfall(adUnitId, responseInfo, null))
                this[ADUNIT_ID] = adUnitId
                // With no adapter class name, both NETWORK_CLASSNAME and NETWORK stay absent from
                // the map.
                responseInfo.mediationAdapterClassName?.let {
                    this[NETWORK_CLASSNAME] = it
                    this[NETWORK] = AdNetworkMapper.map(it)
                }
                // The response id is stored under CREATIVE_ID, and it is left out when null.
                responseInfo.responseId?.let {
                    this[CREATIVE_ID] = it
                }
            }
}
