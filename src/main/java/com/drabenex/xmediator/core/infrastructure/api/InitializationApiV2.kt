/*
 * Declares a Retrofit endpoint that POSTs a V2 initialization request to xmediator/init with
 * header X-Api-Version 2, suspending until the parsed init response arrives.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTOV2
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface InitializationApiV2 {

    @Headers("X-Api-Version: 2")
    @POST("xmediator/init")
    suspend fun find(@Body initializationRequestDTO: InitializationRequestDTOV2): InitResponseDTO

}
