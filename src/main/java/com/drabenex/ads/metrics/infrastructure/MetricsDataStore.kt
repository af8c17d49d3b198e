/*
 * Exposes a metrics preferences DataStore as a Context extension; the delegate builds it on first
 * use and returns that instance afterwards.
 */
@file:JvmName("DeferredSharedPreferencesStoreKt")

package com.drabenex.ads.metrics.infrastructure

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val METRICS_PREFERENCES_NAME = "metrics_store"
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = METRICS_PREFERENCES_NAME)
