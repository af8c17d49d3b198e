/*
 * Gson maps a winning partner's JSON name and ecpm into this pair.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class WinnerPartnerDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("ecpm")
    val ecpm: Float
)
