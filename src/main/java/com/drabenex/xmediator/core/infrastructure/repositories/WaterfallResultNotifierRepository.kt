/*
 * Reports a waterfall's outcome to a URL chosen by the caller. When there is a successful
 * instance, its name and ecpm become a WinnerPartnerDTO, and otherwise the winner is null. The
 * request goes through a Retrofit NotifierApi inside a new coroutine scope on the IO dispatcher,
 * so notify returns before the request finishes. Failures wrapped by handleRequest are only
 * logged.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResult
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.dto.ResultNotifierDTO
import com.drabenex.xmediator.core.infrastructure.dto.WinnerPartnerDTO
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WaterfallResultNotifierRepository : WaterfallResultNotifier {

    /**
     * Built once per repository instance, and the Gson converter turns the DTOs into request data.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl("https://notifier.example")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    internal val notifierApi: NotifierApi = retrofit.create(NotifierApi::class.java)

    override suspend fun notify(url: String, successResult: InstanceResult.Success?) {
        // A null successResult gives a null winner, which is still sent inside ResultNotifierDTO.
        val winner = successResult?.let {
            WinnerPartnerDTO(
                it.instance.name,
                it.instance.ecpm
            )
        }

        // Fire-and-forget: the request runs on its own IO scope
        val scope = CoroutineScope(CoroutineDispatchers().IO)
        scope.launch {
            val response = handleRequest {
                notifierApi.notify(url, ResultNotifierDTO(winner))
            }

            // An error is only logged. Nothing is returned or rethrown to the code that called
            // notify.
            if (response is Either.Error) {
                XMediatorLogger.error { "HttpError: ${response.error.message}" }
            }
        }
    }
}
