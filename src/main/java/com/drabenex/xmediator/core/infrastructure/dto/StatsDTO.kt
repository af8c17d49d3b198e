/*
 * Passes history_hours and max_history_hours to the domain Stats by position, in that order.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.Stats
import com.google.gson.annotations.SerializedName

data class StatsDTO(
    @SerializedName("history_hours") val historyHours: Int,
    @SerializedName("max_history_hours") val maxHistoryHours: Int
) {
    fun toStats(): Stats = Stats(historyHours, maxHistoryHours)
}
