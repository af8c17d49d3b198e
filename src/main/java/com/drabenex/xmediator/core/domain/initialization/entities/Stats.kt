/*
 * The history window in hours, as the init response gives it; StatsParams copies it.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class Stats(
    val historyHours: Int,
    val maxHistoryHours: Int
)
