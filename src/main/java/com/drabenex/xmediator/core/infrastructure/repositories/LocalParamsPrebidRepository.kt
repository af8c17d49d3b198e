/*
 * Keeps maps of local parameters in a process-wide thread-safe table under random UUID keys. store
 * returns the key wrapped under LOCAL_PARAMS_ID_KEY, and getAndForget reads it back once and
 * removes it.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object LocalParamsPrebidRepository {

    private val localParams: ConcurrentHashMap<String, Map<String, Any>> = ConcurrentHashMap()

    fun store(value: Map<String, Any>): Map<String, String> {
        val key = getUniqueKey()
        localParams[key] = value
        return mapOf(LOCAL_PARAMS_ID_KEY to key)
    }

    fun getAndForget(key: String, extraData: Map<String, Any> = emptyMap()): Map<String, Any> {
        val params: Map<String, Any> = localParams[key].orEmpty()
        // An unknown or already used key yields just extraData; on equal keys extraData wins
        // because it is added last.
        val result = params + extraData
        localParams.remove(key)
        return result
    }

    private fun getUniqueKey() = UUID.randomUUID().toString()

    const val LOCAL_PARAMS_ID_KEY = "local_params_id"
}
