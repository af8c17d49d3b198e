package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * A network the ad server lists for this app. classname names its MediationNetwork class;
 * bidConfig maps ad unit ids to the partner's bid slots.
 */
data class Partner(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val bidConfig: Map<String, List<BidSlot>>?,
    val initTimeout: Long,
    val earlyInit: Boolean,
    val mode: PartnerMode?
)
