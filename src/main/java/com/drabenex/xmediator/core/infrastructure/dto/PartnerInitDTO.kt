/*
 * Carries one partner entry of the init payload, mapped through Gson SerializedName keys, and
 * builds the domain Partner from it by converting the bid slots and filling in a default init
 * timeout.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.google.gson.annotations.SerializedName

internal data class PartnerInitDTO(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("params") val params: Map<String, Any>,
    @SerializedName("bid_config") val bidConfig: Map<String, List<SlotDto>>?,
    @SerializedName("init_timeout") val initTimeout: Long?,
    @SerializedName("early_init") val earlyInit: Boolean,
    @SerializedName("mode") val mode: String,
) {

    fun toPartner(): Partner {
        // Keys stay as they are and each slot list is converted element by element; a null
        // bid_config stays null rather than becoming an empty map.
        val partnerBidConfig = bidConfig?.mapValues { entry ->
            entry.value.map { it.toSlot() }
        }

        // A null init_timeout becomes 5L * 1000L = 5000, while a value such as 3000 passes through
        // unchanged.
        return Partner(
            id,
            name,
            classname,
            params,
            partnerBidConfig,
            initTimeout = initTimeout ?: DEFAULT_INIT_TIMEOUT,
            earlyInit = earlyInit,
            PartnerMode.parse(mode)
        )
    }
}

// 5 seconds
private const val DEFAULT_INIT_TIMEOUT = 5L * 1000L
