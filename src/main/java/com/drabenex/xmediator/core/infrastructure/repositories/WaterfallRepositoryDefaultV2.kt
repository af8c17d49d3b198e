/*
 * Requests a waterfall for an ad load. find builds a version-two request from the caller's
 * WaterfallRequest, the app details and the XIFA provider, calls the API, and maps the Retrofit
 * response into a domain Waterfall. All of it runs within handleRequest, which produces the Either
 * that find returns.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiV2
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTOV2
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.handleRequest

import retrofit2.Response
import kotlin.time.Duration.Companion.seconds

internal class WaterfallRepositoryDefaultV2(
        private val appDetails: AppDetails,
        private val api: WaterfallApiV2,
        private val xifaProvider: DeviceDTO.XIfaProvider,
) : WaterfallRepository {

    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall> {
        return handleRequest {
            val request = WaterfallRequestDTOV2.from(
                request = waterfallRequest,
                bundleId = appDetails.bundleId,
                appVersion = appDetails.appVersion,
                sdkVersion = appDetails.sdkVersion,
                clientVersion = appDetails.clientVersion,
                appUserId = appDetails.appUserId,
                xifaProvider = xifaProvider,
            )
            val response = api.find(request)
            response.mapWaterfall()
        }
    }

    /**
     * A non-2xx response or one with no body makes error throw an IllegalStateException with a
     * message such as "500 - null". Otherwise each instance DTO is converted, and the confidence,
     * refresh and notification values are filled in.
     */
    private fun Response<WaterfallResponseDTO?>.mapWaterfall(): Waterfall {
        val body = body()
        val headers = headers()
        // A 204 counts as successful but Retrofit gives it a null body, so it still fails here.
        if (isSuccessful.not() || body == null) {
            error("${code()} - $body")
        }

        // Without confidenceTimeout, the threshold is -1 and the timeout is Long.MAX_VALUE. A
        // missing autoRefresh becomes 30000 ms. The notification URL is null when that header is
        // absent.
        return Waterfall(
            instances = body.instances.map { it.toConfiguration() },
            confidenceThreshold = body.confidenceTimeout?.threshold?.toInt() ?: -1,
            confidenceTimeout = body.confidenceTimeout?.timeout ?: Long.MAX_VALUE,
            autoRefresh = body.autoRefresh ?: 30.seconds.inWholeMilliseconds,
            notificationUrl = headers["X-Notification-Url"],
        )
    }
}
