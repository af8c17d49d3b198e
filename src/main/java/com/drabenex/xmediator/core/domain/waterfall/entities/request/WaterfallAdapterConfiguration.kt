package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceInformation

/**
 * One instance of a waterfall: the network class to load, its params, and how the waterfall treats
 * it. A confidence of -1 means "do not load", with reason telling why. timeout bounds one load, in
 * milliseconds.
 */
data class WaterfallAdapterConfiguration(
    val name: String,
    val classname: String,
    val ecpm: Float,
    val confidence: Int,
    val reason: String?,
    val params: Map<String, String>,
    val timeout: Long,
    val impressionTimeout: Long? = null,
) {
    fun toAdapterInformation(): InstanceInformation =
        InstanceInformation(name = name, classname = classname, ecpm = ecpm)
}

/**
 * The impression timeout of the instance that filled; null when nothing filled or none was set.
 */
fun WaterfallAdapterConfiguration?.getImpressionTimeout(): Long? = this?.impressionTimeout
