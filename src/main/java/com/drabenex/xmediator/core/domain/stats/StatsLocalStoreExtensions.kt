/*
 * Extensions that move a Calendar backwards and return epoch milliseconds, and that turn
 * WaterfallNetwork rows into lists of maps keyed "network" and "cpm" for stats output.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallNetwork
import java.util.Calendar

/**
 * Moves the receiver back by the given number of days, changing it in place, and returns its new
 * time in epoch milliseconds.
 */
fun Calendar.getEpochDaysFromNow(days: Int): Long {
    this.add(Calendar.DAY_OF_YEAR, -days)
    return this.timeInMillis
}

/**
 * Moves this Calendar back by the given number of hours, changing the receiver, and returns its new
 * time in epoch milliseconds.
 */
fun Calendar.getEpochHoursFromNow(hours: Int): Long {
    this.add(Calendar.HOUR_OF_DAY, -hours)
    return this.timeInMillis
}

private fun WaterfallNetwork.toNetworkMap() =
    mapOf(
        "network" to network,
        "cpm" to ecpm
    )

internal fun List<WaterfallNetwork>.getSessionNetworkMap() =
    this.map { it.toNetworkMap() }

/**
 * Groups rows by sessionCounter, with groups in order of first appearance. Each group gives a map
 * with its first row, plus its last row when it holds more than one. For example, counters [1, 1,
 * 1, 2] give [{first, last}, {first}].
 */
internal fun List<WaterfallNetwork>.getPreviousSessionNetworkMap() =
    this.groupBy { it.sessionCounter }.map { entry ->
        if (entry.value.size > 1) {
            mapOf(
                "first" to entry.value.first().toNetworkMap(),
                "last" to entry.value.last().toNetworkMap()
            )
        } else {
            mapOf(
                "first" to entry.value.first().toNetworkMap()
            )
        }
    }
