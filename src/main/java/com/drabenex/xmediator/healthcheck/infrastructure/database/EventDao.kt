/*
 * Room data access for the events table: it inserts rows, counts them per type, and deletes rows
 * of one type that are older than a cutoff.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EventDao {
    @Insert
    suspend fun addEvent(event: Event)

    /**
     * Counts every row of the given type and returns 0 when none match.
     */
    @Query("SELECT COUNT(*) FROM events WHERE type=:type")
    suspend fun getEventCountByType(type: Int): Int

    /**
     * Removes rows of the given type whose timestamp is strictly below epochLimit, so a limit of
     * 1000 deletes a row at 999 and keeps one at 1000.
     */
    @Query(
        """delete from  events 
                        where id IN (
                            select id from events 
                            where timestamp < :epochLimit and type = :type
                            order by timestamp desc)"""
    )
    suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int)
}
