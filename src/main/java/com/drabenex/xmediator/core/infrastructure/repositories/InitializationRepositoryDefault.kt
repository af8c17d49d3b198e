/*
 * Fetches the initialization configuration. find() builds the request body from stored app details
 * plus the test and verbose flags of the caller's InitRequest. It calls the API with platform and
 * SDK version as separate arguments and converts each returned DTO into a domain
 * InitConfiguration. The whole block runs inside handleRequest, whose result is the Either of
 * HttpError or the configuration list that the caller receives.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.dto.InitConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.handleRequest

internal class InitializationRepositoryDefault(
    private val appDetails: AppDetails,
    private val api: InitializationApi
) : InitializationRepository {
    override suspend fun find(initRequest: InitRequest): Either<HttpError, List<InitConfiguration>> =
        handleRequest {
            val platform = appDetails.platform
            val sdkVersion = appDetails.sdkVersion
            // The body's version field takes xAdsVersion, not sdkVersion. sdkVersion is passed
            // only to the API call.
            val body = InitializationRequestDTO(
                appId = appDetails.appId,
                bundleId = appDetails.bundleId,
                appVersion = appDetails.appVersion,
                version = appDetails.xAdsVersion,
                test = initRequest.test,
                verbose = initRequest.verbose,
            )
            // map converts each returned DTO in order. The value of this last expression is what
            // the handleRequest block produces.
            api.find(
                platform = platform,
                sdkVersion = sdkVersion,
                body = body
            )
                .map(InitConfigurationDTO::toInitConfiguration)
        }
}
