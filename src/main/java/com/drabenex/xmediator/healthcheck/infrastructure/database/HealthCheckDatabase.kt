/*
 * Gives health tracking a single Room database of Event rows, reached through the generated
 * EventDao and shared by every getInstance caller.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Stored health events, one database file per process, opened on first use.
 */
@Database(entities = [Event::class], version = 1, exportSchema = false)
abstract class HealthCheckDatabase : RoomDatabase() {

    abstract fun eventDao(): EventDao

    companion object {
        private const val DATABASE_NAME = "xmediator_health_check"

        @Volatile
        private var instance: HealthCheckDatabase? = null

        /**
         * After the first build, the unlocked volatile read returns the database directly. The
         * repeated null check under the lock keeps concurrent first calls from opening a second
         * one, and only the application context is kept.
         */
        fun getInstance(context: Context): HealthCheckDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    HealthCheckDatabase::class.java,
                    DATABASE_NAME
                ).build().also { instance = it }
            }
    }
}
