package com.drabenex.ads.core.space.domain.tracking

/**
 * The app's analytics sink: receives each tracked event by name with its properties.
 */
fun interface TrackingService {
    fun track(eventName: String, properties: Map<String, Any>)
}
