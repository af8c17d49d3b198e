/*
 * Maps prebidder ids to the bidder names used as PrebidResponse names; several ids share one name.
 */
@file:JvmName("XMediatorPrebidServiceWrapperKt")

package com.drabenex.xads.xmediator.tracking

/**
 * Lookups use exact, case-sensitive keys.
 */
val prebidderIdMap = mapOf(
    "ra_int" to "richaudience",
    "ra_int_vid" to "richaudience",
    "ra_ban" to "richaudience",
    "ra_vid" to "richaudience",
    "aps_int" to "aps",
    "aps_int_vid" to "aps",
    "aps_vid" to "aps",
    "aps_ban" to "aps",
    "cr_ban" to "criteo",
    "cr_int" to "criteo"
)
