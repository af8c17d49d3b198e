/*
 * Reads a list of ad unit ids and a timeout from a JSON configuration string.
 */
package com.drabenex.ads.google.mediation.mediumrectangle

import org.json.JSONException
import org.json.JSONObject

private const val DEFAULT_TIMEOUT = 2L

fun String.adUnitIdsFromJson() =
    JSONObject(this).getJSONArray("ids").let { jsonArray ->
        (0..jsonArray.length()-1).map { index -> jsonArray.getString(index) }
    }

/**
 * Malformed JSON or a missing or non-numeric "timeout" gives DEFAULT_TIMEOUT, while a missing
 * "ids" array makes adUnitIdsFromJson throw.
 */
fun String.timeoutFromJson() = try {
    JSONObject(this).getLong("timeout")
} catch (e: JSONException) {
    DEFAULT_TIMEOUT
}
