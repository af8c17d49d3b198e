/*
 * Provides helpers that turn eCPM samples into summary maps and cap queues by dropping their
 * oldest entries.
 */
package com.drabenex.xmediator.core.domain.stats

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.pow
import kotlin.math.sqrt

internal fun String.classnameToShortName(): String =
    split(".").last()

/**
 * Computes the population deviation by dividing by size. For [1, 3] the mean is 2 and the squared
 * deviations sum to 2, which gives sqrt(1) = 1. An empty list yields NaN, so callers check for
 * emptiness first.
 */
internal fun standardDeviation(list: List<Float>): Double {
    val avg = list.sumByDouble { it.toDouble() } / list.size
    val sum = list.sumByDouble { (it - avg).pow(2.0) }
    return sqrt(sum / list.size)
}

internal fun List<Float>.toEcpmStatsMap(prefix: String = ""): Map<String, Any> {
    return if (isEmpty()) emptyMap()
    else mapOf(
        "${prefix}cpm_last" to last(),
        "${prefix}impression_count" to size,
        "${prefix}cpm_average" to averageOrZero(),
        "${prefix}cpm_standard_deviation" to standardDeviation(this)
    )
}

internal fun ConcurrentLinkedQueue<Float>.toEcpmStatsMap(prefix: String = ""): Map<String, Any> {
    // Takes one snapshot of the queue so that all four values describe the same contents while
    // writers run. For example, [2, 4] gives last 4, count 2, average 3 and deviation 1.
    val list = this.toList()
    return if (list.isEmpty()) emptyMap()
    else mapOf(
        "${prefix}cpm_last" to list.last(),
        "${prefix}impression_count" to list.size,
        "${prefix}cpm_average" to list.averageOrZero(),
        "${prefix}cpm_standard_deviation" to standardDeviation(list)
    )
}

// average() yields NaN for an empty iterable
internal fun Iterable<Float>.averageOrZero(): Float = average().let { if (it.isNaN()) 0f else it.toFloat() }

/**
 * Drops the oldest elements until at most n remain.
 */
internal fun ConcurrentLinkedQueue<Float>.keepLastFloat(n: Int) {
    while (size > n) poll()
}

internal fun ConcurrentLinkedQueue<Long>.keepLastLong(n: Int) {
    while (size > n) poll()
}
