package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * How a partner takes part in the pre-bid auction. A partner with no mode takes part only in
 * the waterfall.
 */
enum class PartnerMode {
    CLIENT_BIDDING,
    SERVER_BIDDING;

    companion object {
        fun parse(value: String): PartnerMode? =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
