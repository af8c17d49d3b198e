/*
 * Holds the session parameters in one mutable singleton, where initParams, statsParams, partners
 * and retryLoad start from the fixed defaults below and can be reassigned by any caller.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

internal object SessionParamsRepositoryDefault : SessionParamsRepository {
    override var initParams: InitParams =
        InitParams(5000L, 5000L)
    override var statsParams: StatsParams = StatsParams(24, 168)
    /**
     * No partners are known until this list is reassigned.
     */
    override var partners: List<Partner> = emptyList()
    override var retryLoad: RetryLoad = RetryLoad(5000, 2.0f, 120000)
}
