/*
 * Reports a waterfall's outcome to a URL; successResult may be null.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResult

interface WaterfallResultNotifier {
    suspend fun notify(url: String, successResult: InstanceResult.Success?)
}
