package com.drabenex.xmediator.healthcheck.domain

/**
 * A tracker that also forwards properties to external crash reporters.
 */
internal interface ExternalTracker : Tracker {

    fun addExternalProperty(externalProperty: ExternalProperty)
}
