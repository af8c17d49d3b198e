package com.drabenex.xmediator.core.domain.mediation.adapters

/**
 * Watches an object that should soon be unreachable, e.g. an adapter after destroy().
 */
interface LeakDetector {
    fun watch(obj: Any, reason: String)
}
