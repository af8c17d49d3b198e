/*
 * Implements the string key-value store on SharedPreferences, calling the supplier once at the
 * first get or set rather than at construction.
 */
package com.drabenex.ads.metrics.infrastructure

import android.content.SharedPreferences

import com.drabenex.ads.metrics.domain.SimpleStore

class DeferredSharedPreferencesStore(private val sharedPreferencesSupplier: () -> SharedPreferences) : SimpleStore {
    private val sharedPreferences by lazy {
        sharedPreferencesSupplier()
    }

    /**
     * An absent key yields null.
     */
    override suspend fun get(key: String): String? =
        sharedPreferences.getString(key, null)

    override suspend fun set(key: String, value: String) {
        // Because apply writes asynchronously, set returns before the value reaches disk.
        sharedPreferences.edit().putString(key, value).apply()
    }
}
