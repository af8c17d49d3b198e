/*
 * Backs the domain repository with the Room event DAO, which it takes from the database once at
 * construction. Each call forwards to the DAO and logs any Exception under the HealthTracker tag
 * instead of rethrowing it.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.util.Log
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository

class HealthCheckRoomRepository(healthCheckDatabase: HealthCheckDatabase) : HealthCheckRepository {
    private val eventDao: EventDao = healthCheckDatabase.eventDao()

    override suspend fun addEvent(event: Event) {
        try {
            // A failed insert is only logged, so the caller is not told the event was lost.
            eventDao.addEvent(event)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error adding event", e)
        }
    }

    override suspend fun getEventCountByType(eventType: Int): Int? {
        return try {
            eventDao.getEventCountByType(eventType)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error getting event count by type", e)
            // Null marks a failed query, which keeps it distinct from a real count of 0.
            null
        }
    }

    override suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int) {
        try {
            // On failure the outdated rows stay in the table.
            eventDao.deleteOutdatedEvents(epochLimit, type)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error deleting outdated events", e)
        }
    }
}
