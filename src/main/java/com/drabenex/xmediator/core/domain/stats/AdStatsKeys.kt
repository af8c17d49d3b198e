/*
 * Turns a stat key into a "bta" tracking key by finding which known stat name it contains and
 * whether it contains "hist_"; keys with no known stat name come back unchanged.
 */
package com.drabenex.xmediator.core.domain.stats

object AdStatsKeys {

    const val IMPRESSION_COUNT: String = "impression_count"
    const val CPM_LAST: String = "cpm_last"
    const val CPM_AVERAGE: String = "cpm_average"
    const val CPM_STANDARD_DEVIATION: String = "cpm_standard_deviation"

    fun getTrackStatKey(key: String): String = when {
        // Checks run in order, so the first matching stat name wins; for example "hist_cpm_last"
        // yields "bta_hist_cpm".
        key.contains(CPM_LAST) -> btaCpm(key.contains("hist_"))
        key.contains(IMPRESSION_COUNT) -> btaCount(key.contains("hist_"))
        key.contains(CPM_AVERAGE) -> btaCpmAvg(key.contains("hist_"))
        key.contains(CPM_STANDARD_DEVIATION) -> btaCpmStdDev(key.contains("hist_"))
        else -> key
    }

    private fun btaCpm(isHist: Boolean): String = btaCompose(post = "cpm", isHist = isHist)

    private fun btaCount(isHist: Boolean): String = btaCompose(post = "count", isHist = isHist)

    private fun btaCpmAvg(isHist: Boolean): String = btaCompose("cpm_avg", isHist)

    private fun btaCpmStdDev(isHist: Boolean): String = btaCompose(post = "cpm_std_dev", isHist = isHist)

    /**
     * Adds "_hist" only for history keys: "count" yields "bta_count" or "bta_hist_count".
     */
    private fun btaCompose(post: String, isHist: Boolean): String = "bta${if (isHist) "_hist" else ""}_$post"
}
