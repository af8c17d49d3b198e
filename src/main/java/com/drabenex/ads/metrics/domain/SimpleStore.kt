/*
 * Suspending string key-value store; get may return null, and set stores a value.
 */
package com.drabenex.ads.metrics.domain

interface SimpleStore {
    suspend fun get(key: String): String?

    suspend fun set(key: String, value: String)
}
