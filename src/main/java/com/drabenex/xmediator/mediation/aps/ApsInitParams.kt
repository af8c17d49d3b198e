package com.drabenex.xmediator.mediation.aps

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.json.JSONException
import org.json.JSONObject

/**
 * The APS app key, and the CPM of each price point (price_points, a JSON object of price point
 * to CPM; optional).
 */
internal data class ApsInitParams(
    val appKey: String,
    val pricePoints: Map<String, String>
) {
    companion object {
        /**
         * A missing or blank app_key, or price_points that are no JSON object, give
         * InvalidConfiguration.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ApsInitParams> {
            val appKey = params["app_key"]?.takeIf { it.isNotBlank() }
                ?: return error(AdapterLoadError.InvalidConfiguration)
            val pricePoints = try {
                params["price_points"]?.let { text ->
                    val json = JSONObject(text)
                    json.keys().asSequence().associateWith { json.get(it).toString() }
                } ?: emptyMap()
            } catch (e: JSONException) {
                return error(AdapterLoadError.InvalidConfiguration)
            }
            return success(ApsInitParams(appKey, pricePoints))
        }
    }
}
