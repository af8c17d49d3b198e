/*
 * Declares a suspending Retrofit POST that sends a result notification body to a URL supplied on
 * each call.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.ResultNotifierDTO
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

internal interface NotifierApi {

    @POST
    suspend fun notify(@Url url: String, @Body body: ResultNotifierDTO)

}
