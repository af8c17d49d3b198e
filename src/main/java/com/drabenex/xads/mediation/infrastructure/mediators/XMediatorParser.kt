/*
 * Builds the attribute map reported through onBannerPrebid, which holds only the mediator name and
 * the ad unit. Its key constants repeat GAMParser's strings, so both mediators' maps use the same
 * key names. Most of these keys are not written by parse.
 */
package com.drabenex.xads.mediation.infrastructure.mediators

object XMediatorParser {

    const val MEDIATOR_NAME = "xmediator"

    const val WATERFALL = "waterfall"

    const val MEDIATOR = "mediator"
    const val ADUNIT_ID = "adunit_id"
    const val NETWORK = "network"
    const val NETWORK_CLASSNAME = "network_classname"
    const val CREATIVE_ID = "creative_id"

    const val ESTIMATED_ECPM = "estimated_ecpm"

    const val WATERFALL_ECPM = "waterfall_ecpm"
    const val WATERFALL_RAW = "waterfall_raw"
    const val WATERFALL_LATENCY = "waterfall_latency"
    const val WATERFALL_NETWORK_LATENCY = "waterfall_network_latency"
    const val WATERFALL_NETWORK_POSITION = "waterfall_network_position"
    const val WATERFALL_POSITION = "waterfall_position"
    const val WATERFALL_CLASSNAMES = "waterfall_classnames"
    const val WATERFALL_NETWORK_ERROR = "waterfall_network_error"
    const val WATERFALL_MEDIATION_ERROR = "waterfall_mediation_error"

    const val LATENCY = "latency"

    /**
     * For example, parse("unit1") yields {mediator=xmediator, adunit_id=unit1}. Each call builds a
     * new mutable map and returns it typed as a read-only Map.
     */
    fun parse(adUnit: String): Map<String, Any> =
        mutableMapOf<String, Any>()
            .apply {
                this[MEDIATOR] = MEDIATOR_NAME
                this[ADUNIT_ID] = adUnit
            }
}
