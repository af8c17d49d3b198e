/*
 * Maps a bid slot parsed from JSON onto the domain BidSlot, turning its ad-type and bid-type
 * strings into their enum forms.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

data class SlotDto(
    @SerializedName("bid_id") val bidID: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("bid_type") val bidType: String? = null,
) {
    fun toSlot() = BidSlot(
        adType = AdType.parse(adType),
        bidID = bidID,
        bidType = bidType?.let { BidType.parse(it) }
    )
}
