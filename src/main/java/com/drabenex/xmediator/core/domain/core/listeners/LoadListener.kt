package com.drabenex.xmediator.core.domain.core.listeners

import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.prebid.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * Load outcome of an ad, on the main thread. Prebidding results arrive before the outcome.
 */
interface LoadListener {
    fun onLoaded(waterfallResult: WaterfallResult)

    fun onFailedToLoad(loadError: LoadError)

    fun onPrebiddingFinished(prebiddingResult: PrebiddingResults) {}
}
