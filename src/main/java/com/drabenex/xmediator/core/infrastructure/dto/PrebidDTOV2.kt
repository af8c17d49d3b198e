/*
 * Converts a domain Prebid into a payload that Gson can serialize. It copies the partner id, eCPM
 * and params as they are, and writes the bid type's enum name in lower case.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class PrebidDTOV2(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String?,
    @SerializedName("ecpm") val ecpm: Float?,
    @SerializedName("params") val params: Map<String, String>
) {

    companion object {
        fun from(prebid: Prebid): PrebidDTOV2 =
            PrebidDTOV2(
                id = prebid.partnerId,
                ecpm = prebid.ecpm,
                type = prebid.type?.name?.toLowerCase(Locale.US),
                params = prebid.params,
            )
    }
}
