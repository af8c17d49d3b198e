/*
 * Room entity for one row of the events table, holding an integer type, optional extra text and a
 * timestamp.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate the key on insert.
 */
@Entity(tableName = "events")
class Event(
    @ColumnInfo @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo val type: Int,
    @ColumnInfo(name = "extra_data") val extraData: String?,
    @ColumnInfo val timestamp: Long
)
