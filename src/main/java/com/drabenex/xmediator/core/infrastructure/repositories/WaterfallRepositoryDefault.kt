/*
 * Requests an ad waterfall. find() builds a WaterfallRequestDTO from the request and the app
 * details, then sends it with the app id, platform and SDK version. mapWaterfall turns the raw
 * HTTP response into a Waterfall, taking adapter sources from the body and confidence settings
 * from response headers.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.waterfall.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallAdapterConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.utils.handleRequest
import retrofit2.Response

internal class WaterfallRepositoryDefault(
    private val appDetails: AppDetails,
    private val api: WaterfallApi
) : WaterfallRepository {
    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall> =
        handleRequest {
            val appId = appDetails.appId
            val platform = appDetails.platform
            val sdkVersion = appDetails.sdkVersion
            // Positional arguments follow from(request, bundleId, appVersion, sdkVersion), so
            // xAdsVersion becomes the body's version field.
            val body = WaterfallRequestDTO.from(
                waterfallRequest,
                appDetails.bundleId,
                appDetails.appVersion,
                appDetails.xAdsVersion
            )
            api.find(
                appId = appId,
                platform = platform,
                sdkVersion = sdkVersion,
                body = body
            ).mapWaterfall()
        }

    private fun Response<List<WaterfallAdapterConfigurationDTO>>.mapWaterfall(): Waterfall {
        // Any status outside 200–299 throws IllegalStateException with the code and body. For
        // example, a 500 with no parsed body gives "500 - null". The exception is thrown inside
        // the handleRequest block.
        check(isSuccessful) { "${code()} - ${body()}" }

        // A successful response with a null body throws "Missing body". A missing or non-integer
        // threshold header gives -1, so "abc" yields -1. A missing or non-numeric timeout gives
        // Long.MAX_VALUE.
        return Waterfall(
            adapterSources = checkNotNull(body()) { "Missing body" }.map(WaterfallAdapterConfigurationDTO::toConfiguration),
            confidenceThreshold = headers()["xm-confidence-threshold"]?.toIntOrNull() ?: -1,
            confidenceTimeout = headers()["xm-confidence-timeout"]?.toLongOrNull() ?: Long.MAX_VALUE,
        )
    }
}
