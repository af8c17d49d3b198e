package com.drabenex.xmediator.core.utils.logging

/**
 * Severity of a log message, from the least to the most severe.
 */
enum class Level {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
