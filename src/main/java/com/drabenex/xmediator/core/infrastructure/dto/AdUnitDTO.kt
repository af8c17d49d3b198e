/*
 * Gson-mapped ad unit size, serialized as width and height.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class AdUnitDTO(
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int
)
