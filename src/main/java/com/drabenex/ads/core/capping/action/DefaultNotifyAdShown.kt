/*
 * Records one display of an ad type against every capping rule that lists it as a trigger.
 * Matching rules are grouped by identical trigger sets, and each group becomes one stored
 * AdDisplayMetrics with one counter per rule. A counter is reused when its reset period matches
 * and it has not expired, otherwise it starts at zero with a window opening at currentTime. Every
 * counter is then raised by one, and the groups are written back through the repository.
 */
package com.drabenex.ads.core.capping.action

import com.drabenex.ads.core.capping.domain.AdDisplayMetric
import com.drabenex.ads.core.capping.domain.AdDisplayMetrics
import com.drabenex.ads.core.capping.domain.AdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.ResetByPeriodPolicy
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.SyncCappingRuleRepository
import com.drabenex.xads.logger.AdsLogger

/**
 * currentTime is read several times in one call (log, expiry checks, new windows), so the values
 * it returns within a notify may differ.
 */
class DefaultNotifyAdShown(
    private val cappingRules: SyncCappingRuleRepository,
    private val adDisplayMetricsRepository: AdDisplayMetricsRepository,
    private val currentTime: () -> Long
) : NotifyAdShown {

    override fun invoke(adType: String) {
        AdsLogger.debug("capping", "Notified [$adType] show time ${currentTime()}")
        val rules = cappingRules.findAll().filter { it.triggers.contains(adType) }
        // Rules sharing one trigger set share one entry, e.g. for adType "a", rules {a,b}/3600,
        // {a,b}/86400 and {a}/60 yield two groups.
        val rulesByTriggers = rules.groupBy { it.triggers }

        // When no rule names the type, the metrics repository is never read or written.
        if (rulesByTriggers.isNotEmpty()) {
            val metrics = adDisplayMetricsRepository.findAll()
            val newMetrics = rulesByTriggers.map { (triggers, rules) -> displayMetrics(triggers, rules, metrics) }
                .map(::increment)

            if (newMetrics.isNotEmpty()) {
                adDisplayMetricsRepository.update(newMetrics)
            }

            AdsLogger.debug("capping") { "Metrics after notify: ${adDisplayMetricsRepository.findAll()}" }
        }
    }

    private fun displayMetrics(
        triggers: Set<String>,
        cappingRules: List<CappingRule>,
        allDisplayMetrics: List<AdDisplayMetrics>
    ): AdDisplayMetrics =
        createDisplayMetrics(triggers, cappingRules, findPreviousMetrics(triggers, cappingRules, allDisplayMetrics))

    private fun findPreviousMetrics(
        triggers: Set<String>,
        cappingRules: List<CappingRule>,
        allDisplayMetrics: List<AdDisplayMetrics>
    ): List<AdDisplayMetric> {
        // The flag covers every stored entry, not only the matching one: if no entry has a nonzero
        // value for any of these rules' periods, previous counters are discarded.
        val isUsed = allDisplayMetrics.any { getUsedMetrics(it, cappingRules) }
        // Entries match only on an equal trigger set, and only the first match is used.
        return allDisplayMetrics.firstOrNull { triggers == it.triggers }?.metrics
            ?.let {
                val metricsList = it.toList()
                if (isUsed) metricsList else emptyList()
            } ?: emptyList()
    }

    private fun getUsedMetrics(metric: AdDisplayMetrics, cappingRules: List<CappingRule>): Boolean =
        cappingRules.any { metric.getByResetPeriod(it.resetPeriod) != 0 }

    private fun createDisplayMetrics(
        triggers: Set<String>,
        cappingRules: List<CappingRule>,
        previousDisplayMetrics: List<AdDisplayMetric>
    ): AdDisplayMetrics = AdDisplayMetrics(
        triggers = triggers,
        metrics = cappingRules.map { cappingRule ->
            findValidDisplayMetric(
                previousDisplayMetrics,
                cappingRule
            ) ?: createDisplayMetric(cappingRule)
        })

    private fun findValidDisplayMetric(
        displayMetrics: List<AdDisplayMetric>,
        cappingRule: CappingRule
    ): AdDisplayMetric? =
        displayMetrics.firstOrNull {
            // The cast throws ClassCastException if a stored counter carries another reset policy
            // type.
            cappingRule.resetPeriod == (it.resetPolicy as ResetByPeriodPolicy).periodInSeconds
        }?.let {
            // An expired counter yields null, so createDisplayMetric replaces it with a zero count
            // and a new window.
            if (hasExpired(it)) {
                null
            } else {
                it
            }
        }


    private fun hasExpired(displayMetric: AdDisplayMetric): Boolean =
        (displayMetric.resetPolicy as ResetByPeriodPolicy).expired(currentTime())

    private fun createDisplayMetric(cappingRule: CappingRule): AdDisplayMetric = AdDisplayMetric(
        amount = 0,
        resetPolicy = ResetByPeriodPolicy(
            cappingRule.resetPeriod,
            currentTime()
        )
    )

    /**
     * Keeps each reset policy unchanged so the window start does not move, e.g. amount 2 becomes 3
     * in the same window.
     */
    private fun increment(displayMetrics: AdDisplayMetrics): AdDisplayMetrics =
        AdDisplayMetrics(displayMetrics.triggers, displayMetrics.metrics.map {
            AdDisplayMetric(amount = it.amount + 1, resetPolicy = it.resetPolicy)
        })

}
