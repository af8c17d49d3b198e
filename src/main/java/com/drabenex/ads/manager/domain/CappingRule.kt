package com.drabenex.ads.manager.domain

/**
 * A capping rule: displays of the trigger ad types are counted in windows of resetPeriod seconds.
 */
data class CappingRule(val triggers: Set<String>, val resetPeriod: Long)
