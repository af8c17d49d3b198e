/*
 * Turns a string map into typed Facebook params. placement_ids is a comma-separated list. Init
 * needs only that list, and Load also needs placement_id. Any missing required key yields
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.InvalidConfiguration

internal fun FacebookParams.Companion.createInitParams(
    params: Map<String, String>
): Either<InvalidConfiguration, FacebookParams.Init> {
    // split keeps spaces and empty pieces: "a, b" gives ["a", " b"], and an empty value gives
    // [""], which is not null and so passes the check below.
    val placements = params["placement_ids"]?.split(",")
    val test = params["test"]?.toBoolean() ?: false
    return if (placements != null) {
        success(FacebookParams.Init(placements, test))
    } else {
        error(InvalidConfiguration)
    }
}

internal fun FacebookParams.Companion.createLoadParams(
    params: Map<String, String>
): Either<InvalidConfiguration, FacebookParams.Load> {
    val placementId = params["placement_id"]
    val placements = params["placement_ids"]?.split(",")
    val test = params["test"]?.toBoolean() ?: false
    // placementId is not checked against the placements list, so a Load can name an id that the
    // list does not contain.
    return if (placementId != null && placements != null) {
        success(FacebookParams.Load(placementId, placements, test))
    } else {
        error(InvalidConfiguration)
    }
}
