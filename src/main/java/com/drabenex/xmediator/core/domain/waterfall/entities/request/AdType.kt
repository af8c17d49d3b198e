package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * Ad format of a request. shortName is the value sent to and read from the ad server.
 */
enum class AdType(val shortName: String) {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded");

    companion object {
        /**
         * Accepts the short name or the enum name, in any case; anything else is an
         * IllegalArgumentException.
         */
        fun parse(value: String): AdType =
            values().firstOrNull { it.shortName.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown ad type: $value")
    }
}
