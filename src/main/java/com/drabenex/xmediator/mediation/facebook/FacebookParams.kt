/*
 * Holds Facebook placement settings as a sealed pair: both cases carry the placement id list and
 * test flag, and Load adds the single placement to load.
 */
package com.drabenex.xmediator.mediation.facebook

sealed class FacebookParams(
    val placementIds: List<String>,
    val test: Boolean,
) {
    class Init(
        placementIds: List<String>,
        test: Boolean
    ) : FacebookParams(
        placementIds,
        test
    )

    class Load(
        val placementId: String,
        placementIds: List<String>,
        test: Boolean
    ) : FacebookParams(
        placementIds,
        test
    )

    companion object
}
