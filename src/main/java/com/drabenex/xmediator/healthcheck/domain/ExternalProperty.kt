/*
 * A string key paired with a value that may be null.
 */
package com.drabenex.xmediator.healthcheck.domain

data class ExternalProperty(
    val key: String,
    val value: String?
)
