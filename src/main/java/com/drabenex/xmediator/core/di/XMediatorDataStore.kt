package com.drabenex.xmediator.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per process; its file is named by `name`.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "xmediator_datastore")
