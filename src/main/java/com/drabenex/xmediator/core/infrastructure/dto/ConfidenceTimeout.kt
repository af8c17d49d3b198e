/*
 * Gson-mapped pair of a timeout and a threshold, both Long values.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class ConfidenceTimeout(@SerializedName("timeout") val timeout: Long, @SerializedName("threshold") val threshold: Long)
