package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * What a network needs to start: its partner's name, class and params.
 */
data class InitPartner(
    val name: String,
    val classname: String,
    val params: Map<String, Any>
)

fun Partner.toInitPartner(): InitPartner = InitPartner(name, classname, params)

/**
 * A client bidder also gets its bid slots, under "bid_slots".
 */
fun Partner.toInitClientBidderPartner(): InitPartner =
    InitPartner(name, classname, bidConfig?.let { params + ("bid_slots" to it) } ?: params)
