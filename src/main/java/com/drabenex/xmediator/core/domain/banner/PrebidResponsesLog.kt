/*
 * Builds a log-message function that reports how many prebid responses arrived.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid

@Suppress("FunctionName")
internal fun PrebidResponsesLog(prebids: List<Prebid>) =
    object : () -> String {
        // The size is read on each invoke, so an empty list gives "0 bids".
        override fun invoke(): String = "Prebid responses: ${prebids.size} bids"
    }
