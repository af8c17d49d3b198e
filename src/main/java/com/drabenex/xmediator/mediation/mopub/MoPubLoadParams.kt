/*
 * Holds the MoPub ad unit id and optional keywords read from a string map; createFrom is the
 * validating entry point, and toString is what the adapters' warning logs print.
 */
package com.drabenex.xmediator.mediation.mopub

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MoPubLoadParams(
    val adunitId: String,
    val keywords: String?
) {

    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, MoPubLoadParams> {
            val adunitId = params["adunit_id"]
            val keywords = params["keywords"]
            // A missing, empty or whitespace-only adunit_id gives InvalidConfiguration; keywords
            // may be absent and stay null.
            return adunitId?.takeIf { it.isNotBlank() }?.let {
                success(MoPubLoadParams(it, keywords))
            } ?: error(AdapterLoadError.InvalidConfiguration)
        }
    }

    override fun toString(): String {
        return "{adunitId:$adunitId , keywords:$keywords}"
    }

}
