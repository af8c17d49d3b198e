package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import java.util.UUID
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class DataStoreXIfaProvider(
    private val dataStore: DataStore<Preferences>,
    private val uuidGenerator: UUIDGenerator = UUIDGenerator { UUID.randomUUID().toString() }
) : DeviceDTO.XIfaProvider {

    // Returns the stored XIfa, generating and persisting a new one when none is stored yet.
    override suspend fun provide(): String {
        // firstOrNull reads one snapshot rather than collecting the flow, and null means nothing
        // is stored.
        val storedXIfa = dataStore.data
            .map { prefs -> prefs[XIFA_KEY] }
            .firstOrNull()

        return if (storedXIfa != null) {
            storedXIfa
        } else {
            val newXIfa = uuidGenerator.generate()
            // Saving before returning makes later calls return this same id. It is saved only if
            // still unset inside the edit, so concurrent first calls all return the one id kept.
            dataStore.edit { prefs ->
                if (prefs[XIFA_KEY] == null) prefs[XIFA_KEY] = newXIfa
            }[XIFA_KEY] ?: newXIfa
        }
    }

    companion object {
        /**
         * Renaming this key makes earlier stored ids unreachable, so a new id is generated.
         */
        val XIFA_KEY = stringPreferencesKey("xifa")
    }

    fun interface UUIDGenerator {
        fun generate(): String
    }
}
