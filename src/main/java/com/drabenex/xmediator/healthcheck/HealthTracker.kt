package com.drabenex.xmediator.healthcheck

import android.app.Application
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckDatabase
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckRoomRepository
import com.drabenex.xmediator.healthcheck.infrastructure.trackers.CrashTracker
import java.util.Calendar

/**
 * Health tracking: opens the health-check database and starts the crash tracker on it.
 */
object HealthTracker {

    private var loggerCallback: (String) -> Unit = {}
    private val crashTracker = CrashTracker()

    fun setLogger(logger: (String) -> Unit) {
        loggerCallback = logger
    }

    internal fun logger(message: String) {
        loggerCallback(message)
    }

    suspend fun initialize(application: Application) {
        val repository = HealthCheckRoomRepository(HealthCheckDatabase.getInstance(application))
        crashTracker.initialize(repository)
    }
}

/**
 * Epoch milliseconds of the given calendar moved back by days; the calendar is changed.
 */
fun getEpochDaysFromNow(calendar: Calendar, days: Int): Long {
    calendar.add(Calendar.DAY_OF_YEAR, -days)
    return calendar.timeInMillis
}
