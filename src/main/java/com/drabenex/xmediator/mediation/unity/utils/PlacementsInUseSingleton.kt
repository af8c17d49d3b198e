package com.drabenex.xmediator.mediation.unity.utils

/**
 * The Unity placements some adapter currently holds. Unity reports by placement, so one placement
 * serves one adapter at a time.
 */
object PlacementsInUseSingleton {
    private val placements = HashSet<String>()

    /**
     * False when the placement is already held.
     */
    @Synchronized
    fun add(placementId: String): Boolean = placements.add(placementId)

    @Synchronized
    fun remove(placementId: String) {
        placements.remove(placementId)
    }
}
