/*
 * Holds result settings: an auto-refresh value and an optional impression timeout.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class Extras(val autoRefresh: Long, val impressionTimeout: Long? = null)
