package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * How far back ad stats are read (historyHours) and kept (maxHistoryHours).
 */
data class StatsParams(
    val historyHours: Int,
    val maxHistoryHours: Int
) {
    companion object {
        fun fromStats(stats: Stats): StatsParams = StatsParams(stats.historyHours, stats.maxHistoryHours)
    }
}
