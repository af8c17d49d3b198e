/*
 * Gives the SDK a single Room database of WaterfallResultEntity rows, read and written through the
 * DAO Room generates for waterfallResultDao.
 */
package com.drabenex.xmediator.core.infrastructure.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The SDK's stats history: one database file per process, opened on first use.
 */
@Database(entities = [WaterfallResultEntity::class], version = 1, exportSchema = false)
abstract class XMediatorDatabase : RoomDatabase() {

    abstract fun waterfallResultDao(): WaterfallResultsDao

    companion object {
        private const val DATABASE_NAME = "xmediator_database"

        @Volatile
        private var instance: XMediatorDatabase? = null

        /**
         * The volatile read returns an existing database without locking. The second check inside
         * synchronized stops two racing first callers from building two databases, and the
         * application context keeps any activity from being held.
         */
        fun getInstance(context: Context): XMediatorDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    XMediatorDatabase::class.java,
                    DATABASE_NAME
                ).build().also { instance = it }
            }
    }
}
