/*
 * Row shape returned by the DAO's session queries: four columns of waterfall_results, without id
 * or ad_unit.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo

data class WaterfallNetwork(
    @ColumnInfo(name = "ecpm")
    val ecpm: Float,
    @ColumnInfo(name = "network")
    val network: String,
    @ColumnInfo(name = "session_counter")
    val sessionCounter: Long,
    @ColumnInfo
    val timestamp: Long
)
