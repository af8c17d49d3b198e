/*
 * Fetches the init configuration for an init request and returns either the response or the HTTP
 * error that stopped the fetch.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

interface InitializationRepositoryV2 {
    suspend fun find(initRequest: InitRequest): Either<HttpError, InitResponse>
}
