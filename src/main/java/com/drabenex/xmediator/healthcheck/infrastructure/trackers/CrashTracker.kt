/*
 * Counts crashes from earlier app runs and publishes that count as a device property and as a
 * health report. Initialization runs on a background IO coroutine. It removes outdated crash
 * events, stores one new event if Crashlytics reports a crash on the previous run, and then reads
 * the stored count into the report and the device properties. External properties are passed
 * separately to the Crashlytics and Bugsnag helpers.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.xmediator.healthcheck.HealthTracker
import com.drabenex.xmediator.healthcheck.domain.EventType
import com.drabenex.xmediator.healthcheck.domain.ExternalProperty
import com.drabenex.xmediator.healthcheck.domain.ExternalTracker
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository
import com.drabenex.xmediator.healthcheck.getEpochDaysFromNow
import com.drabenex.xmediator.healthcheck.infrastructure.database.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class CrashTracker(
    private val maxRecordDays: Int = 7
) : ExternalTracker {

    /**
     * Serves as both the report key and the device property name; lowercasing with Locale.US keeps
     * it the same on every device locale.
     */
    private val trackingProperty: String = Key.TOTAL_CRASH.name.lowercase(Locale.US)
    private val eventType = EventType.CRASH.ordinal
    /**
     * Starts true and is flipped once by compareAndSet, so the crash event is written at most once
     * per instance.
     */
    private val isCrashNotRegistered = AtomicBoolean(true)
    private lateinit var repository: HealthCheckRepository
    /**
     * The report shows 0 until updateProperties runs; after that only the second element is
     * replaced, so the key stays fixed.
     */
    private var lastReport: Pair<String, Any> = Pair(trackingProperty, 0)
    private val bugsnagHelper = BugsnagHelper()
    private val firebaseHelper = FirebaseHelper()
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun addExternalProperty(externalProperty: ExternalProperty) {
        // Runs off the caller's thread, writing to Firebase before Bugsnag within the same
        // coroutine.
        scope.launch {
            addToFirebase(externalProperty)
            addToBugsnag(externalProperty)
        }
    }

    override suspend fun initialize(healthCheckRepository: HealthCheckRepository) {
        // initialize returns once this coroutine is launched, not when its work is done, so
        // getReport can still show 0 right after the call.
        scope.launch {
            repository = healthCheckRepository
            // Outdated events are deleted first, so they are gone before the count is read; the
            // crash recorded next is included in that count.
            val epochLimit = getEpochDaysFromNow(Calendar.getInstance(), maxRecordDays)
            repository.deleteOutdatedEvents(epochLimit, eventType)
            trackLastCrash()
            updateProperties()
        }
    }

    private suspend fun updateProperties() {
        // A null count from the repository is treated as zero crashes.
        val value = repository.getEventCountByType(eventType) ?: 0
        lastReport = lastReport.copy(second = value)
        DeviceProperties.addCustomProperty(
            property = Pair(trackingProperty, value),
            infoLevel = InfoLevel.UNSET
        )
    }

    override fun getReport(): Map<String, Any> {
        // Wraps the current pair in a one-entry map, e.g. {total_crash=2} after two stored
        // crashes.
        return mapOf(lastReport)
    }

    private fun addToBugsnag(externalProperty: ExternalProperty) {
        bugsnagHelper.addMetadata(externalProperty.key, externalProperty.value)
    }

    private fun addToFirebase(externalProperty: ExternalProperty) {
        firebaseHelper.setCustomKey(externalProperty.key, externalProperty.value)
    }

    // Records at most one crash event per tracker instance.
    private suspend fun trackLastCrash() {
        // The Crashlytics check comes first, so the flag is used up only when a crash was actually
        // reported.
        if (didCrashOnPreviousExecution() && isCrashNotRegistered.compareAndSet(true, false)) {
            val event = Event(
                type = eventType,
                extraData = null,
                timestamp = Date().time,
            )
            repository.addEvent(event)
            HealthTracker.logger("Crash detected on previous execution")
        }
    }

    private fun didCrashOnPreviousExecution(): Boolean {
        return firebaseHelper.didCrashOnPreviousExecution()
    }
}
