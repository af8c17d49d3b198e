/*
 * A contract for trackers that take a HealthCheckRepository when initialized and expose a report
 * map with string keys.
 */
package com.drabenex.xmediator.healthcheck.domain

internal interface Tracker {

    suspend fun initialize(healthCheckRepository: HealthCheckRepository)

    fun getReport(): Map<String, Any?>

}
