/*
 * Room queries over waterfall_results. They insert results, prune old or surplus rows, and read
 * ecpm, network and timestamp history for each ad unit and session counter. Session reads return
 * WaterfallNetwork projections, and timestamp lookups pick the newest or oldest matching row.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface WaterfallResultsDao {
    @Insert
    suspend fun addResult(waterfallResultEntity: WaterfallResultEntity)

    /**
     * Keeps only the rowsLimit newest rows with timestamp at or after epochLimit and deletes every
     * other row. For example, with 3500 recent rows and the default limit, the oldest 500 are
     * removed.
     */
    @Query(
        "delete from  waterfall_results \n" +
            "                        where id NOT IN (\n" +
            "                            select id from waterfall_results \n" +
            "                            where timestamp >= :epochLimit\n" +
            "                            order by timestamp desc limit :rowsLimit)"
    )
    /**
     * epochLimit has no default and follows a defaulted parameter, so callers that keep the
     * default must pass it by name.
     */
    suspend fun deleteOutdatedResults(rowsLimit : Int = 3000, epochLimit: Long)

    /**
     * The earliest maxResults rows of the current session for this ad unit, oldest first.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :adUnit and session_counter = :currentSession order by timestamp asc limit :maxResults")
    suspend fun getResultsCurrentSessions(
        adUnit: String,
        currentSession: Long,
        maxResults: Int = 3
    ): List<WaterfallNetwork>

    /**
     * The maxSessions sessions before the current one. For currentSession 10 with the default 3,
     * that is counters 7, 8 and 9.
     */
    @Query("select ecpm, network, session_counter, timestamp from waterfall_results where ad_unit = :adUnit and session_counter >= (:currentSession - :maxSessions) and session_counter < :currentSession order by timestamp asc")
    suspend fun getResultsPreviousSessions(
        adUnit: String,
        currentSession: Long,
        maxSessions: Int = 3
    ): List<WaterfallNetwork>

    /**
     * Every ecpm for this ad unit since epochLimit, oldest first.
     */
    @Query("select ecpm from waterfall_results where ad_unit = :id and timestamp >= :epochLimit order by timestamp asc")
    suspend fun getEcpmsById(id: String, epochLimit: Long): List<Float>

    @Query("select distinct ad_unit from waterfall_results")
    suspend fun getAdunits(): List<String>

    /**
     * Number of rows for this ad unit in the current session.
     */
    @Query("select count(*) from waterfall_results where session_counter = :currentSession and ad_unit = :adUnit")
    suspend fun getLifecycleCount(currentSession: Long, adUnit: String): Long

    /**
     * Earliest timestamp for this ad unit in session currentSession - 1.
     */
    @Query("select timestamp from waterfall_results where session_counter = (:currentSession - 1) and ad_unit = :adUnit order by timestamp asc limit 1")
    suspend fun getTimestampFirstCallFromPreviousSession(
        currentSession: Long,
        adUnit: String
    ): Long

    /**
     * Nullable, so an ad unit without rows returns null.
     */
    @Query("select timestamp from waterfall_results where ad_unit = :adUnit order by timestamp desc limit 1")
    suspend fun getTimestampLastCall(adUnit: String): Long?

    @Query("select session_counter from waterfall_results order by timestamp desc limit 1")
    suspend fun getLastSessionCount(): Long?

    @Query("select timestamp from waterfall_results where session_counter <> :currentSession order by timestamp desc limit 1")
    suspend fun getLastAdTimestampPrevious(currentSession: Long): Long

    /**
     * Newest timestamp for this ad unit among rows whose session counter differs from
     * currentSession.
     */
    @Query("select timestamp from waterfall_results where ad_unit = :adUnit and session_counter <> :currentSession order by timestamp desc limit 1")
    suspend fun getLastAdTimestampCurrent(currentSession: Long, adUnit: String): Long
}
