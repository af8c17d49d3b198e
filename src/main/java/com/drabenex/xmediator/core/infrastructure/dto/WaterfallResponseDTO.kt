/*
 * Gson maps the snake_case keys of a waterfall response onto these properties; auto_refresh and
 * confidence_timeout may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class WaterfallResponseDTO(
    @SerializedName("auto_refresh")
    val autoRefresh: Long?,
    @SerializedName("confidence_timeout")
    val confidenceTimeout: ConfidenceTimeout?,
    @SerializedName("instances")
    val instances: List<WaterfallAdapterConfigurationDTO>
)
