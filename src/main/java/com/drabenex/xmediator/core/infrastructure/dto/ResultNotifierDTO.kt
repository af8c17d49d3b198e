/*
 * Gson payload naming the winning partner; winnerPartner may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class ResultNotifierDTO(
    @SerializedName("winner_partner") val winnerPartner: WinnerPartnerDTO?
) {
}
