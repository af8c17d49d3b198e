/*
 * Holds the session's init values as read-write properties: the timeouts, the stats window, the
 * partners and the banner retry policy, so they can be stored and read back.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

/**
 * The values of the current session's init configuration.
 */
interface SessionParamsRepository {
    var initParams: InitParams
    var statsParams: StatsParams
    var partners: List<Partner>
    var retryLoad: RetryLoad
}
