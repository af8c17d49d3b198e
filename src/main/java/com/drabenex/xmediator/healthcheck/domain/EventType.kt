package com.drabenex.xmediator.healthcheck.domain

/**
 * Kinds of stored health events. The ordinal is what the database keeps, so new values go last.
 */
enum class EventType {
    CRASH
}
