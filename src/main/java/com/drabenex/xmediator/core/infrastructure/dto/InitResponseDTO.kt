/*
 * Holds the init response as mapped from JSON through Gson's SerializedName keys and converts it
 * into the domain InitResponse, with each nested DTO converted by its own method.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.google.gson.annotations.SerializedName

internal data class InitResponseDTO(
    @SerializedName("partners") val partners: List<PartnerInitDTO>,
    @SerializedName("init_timeout") val initTimeout: Long,
    @SerializedName("auction_timeout") val auctionTimeout: Long,
    @SerializedName("stats") val stats: StatsDTO,
    @SerializedName("retry_load") val retryLoadDTO: RetryLoadDTO?,
) {

    fun toInitResponse(): InitResponse {
        // Timeouts pass through unchanged, and retryLoad stays null when retryLoadDTO is null.
        return InitResponse(
            partners.map { it.toPartner() },
            initTimeout = initTimeout,
            auctionTimeout = auctionTimeout,
            stats = stats.toStats(),
            retryLoad = retryLoadDTO?.toRetryLoad(),
        )
    }
}
