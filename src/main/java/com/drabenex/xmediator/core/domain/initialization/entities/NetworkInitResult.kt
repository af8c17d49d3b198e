/*
 * Records, for each partner, whether its network started, and holds the adapter's load error when
 * it did not. create turns an Either result into one of the two cases.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * How starting one partner's network went.
 */
sealed class NetworkInitResult {
    abstract val name: String

    data class Success(override val name: String) : NetworkInitResult()

    data class Failure(override val name: String, val error: AdapterLoadError) : NetworkInitResult()

    companion object {
        /**
         * Only the error side is read, and a success value of any type is dropped. For example,
         * create("netA", success(Unit)) gives Success("netA").
         */
        fun create(name: String, result: Either<AdapterLoadError, *>): NetworkInitResult =
            when (result) {
                is Either.Success -> Success(name)
                is Either.Error -> Failure(name, result.error)
            }
    }
}
