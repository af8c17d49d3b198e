/*
 * A suspending storage contract for health-check events: adding them, deleting outdated ones of
 * one type, and counting by type.
 */
package com.drabenex.xmediator.healthcheck.domain

import com.drabenex.xmediator.healthcheck.infrastructure.database.Event

interface HealthCheckRepository {
    suspend fun addEvent(event: Event)
    suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int)
    suspend fun getEventCountByType(eventType: Int): Int?
}
