/*
 * The kinds of bid a slot may carry; names are parsed without regard to case.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class BidType {
    VAST;

    companion object {
        /**
         * Returns null for an unknown name.
         */
        fun parse(value: String): BidType? =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
