/*
 * Builds a version-two initialization request from the stored app details, the device data and the
 * caller's segmentation, sends it through the API, and converts the reply into a domain
 * InitResponse. The whole build and call run inside handleRequest, which yields the Either of
 * HttpError or InitResponse that find returns.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.initialization.InitializationRepositoryV2
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.infrastructure.api.InitializationApiV2
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTOV2
import com.drabenex.xmediator.core.infrastructure.dto.SegmentationDTO
import com.drabenex.xmediator.core.utils.handleRequest

internal class InitializationRepositoryDefaultV2(
    private val appDetails: AppDetails,
    private val api: InitializationApiV2,
    private val xifaProvider: DeviceDTO.XIfaProvider,
) : InitializationRepositoryV2 {

    override suspend fun find(initRequest: InitRequest): Either<HttpError, InitResponse> {
        return handleRequest {
            val adUnitIds = appDetails.adUnitIds.toList()
            // Device data is built anew on every find call from xifaProvider, so nothing about the
            // device is cached between calls.
            val adDeviceDTO = DeviceDTO.get(xifaProvider = xifaProvider)
            val segmentationDTO: SegmentationDTO = SegmentationDTO.from(initRequest.segmentation)
            // Only test, verbose and segmentation come from the per-call InitRequest; all the
            // app-level fields come from the shared appDetails.
            val initializationRequest = InitializationRequestDTOV2(
                appId = appDetails.appId,
                appVersion = appDetails.appVersion,
                sdkVersion = appDetails.sdkVersion,
                clientVersion = appDetails.clientVersion,
                appUserId = appDetails.appUserId,
                bundleId = appDetails.bundleId,
                test = initRequest.test,
                verbose = initRequest.verbose,
                adUnitIds = adUnitIds,
                device = adDeviceDTO,
                segmentation = segmentationDTO,
            )
            // The reply is mapped inside handleRequest, so the caller sees the mapped value only
            // through the Either result.
            api.find(initializationRequest).toInitResponse()
        }
    }
}
