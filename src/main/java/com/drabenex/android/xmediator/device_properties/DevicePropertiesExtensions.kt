@file:JvmName("DevicePropertiesKt")

package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.Key

import org.json.JSONObject

// Map to JSON string
fun Map<String, Any?>.toJsonString() = JSONObject(this).toString()

// Get value mapped by key, or the default when the key is absent
@Suppress("UNCHECKED_CAST")
fun <T> Map<String, Any?>.retrieve(key: Key, default: T): T = if (containsKey(key.toString())) {
    get(key.toString()) as T
} else {
    // Only for absent keys; a key stored as null returns null.
    default
}

/**
 * Unchecked cast: a wrong T fails at the caller's use, not here.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Map<String, Any?>.retrieve(key: CustomKey, default: T): T = if (containsKey(key.toString())) {
    get(key.toString()) as T
} else {
    default
}
