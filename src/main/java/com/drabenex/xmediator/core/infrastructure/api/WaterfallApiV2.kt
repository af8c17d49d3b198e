/*
 * Declares a Retrofit endpoint that posts a V2 waterfall request with header X-Api-Version 2;
 * returning Response lets callers read the HTTP status and a possibly null body themselves.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTOV2
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApiV2 {

    @Headers("X-Api-Version: 2")
    @POST("xmediator/waterfall")
    suspend fun find(@Body waterfallRequestDTO: WaterfallRequestDTOV2): Response<WaterfallResponseDTO?>

}
