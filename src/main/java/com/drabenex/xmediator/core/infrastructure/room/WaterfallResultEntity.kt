/*
 * Room table waterfall_results, with one row for each recorded waterfall result. Each row holds
 * the ad unit, network, session counter, ecpm and timestamp.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "waterfall_results")
data class WaterfallResultEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo
    val id: Long = 0,
    @ColumnInfo(name = "ad_unit")
    val adUnit: String,
    @ColumnInfo(name = "network")
    val network: String,
    @ColumnInfo(name = "session_counter")
    val sessionCounter: Long,
    @ColumnInfo
    val ecpm: Float,
    @ColumnInfo
    val timestamp: Long
)
