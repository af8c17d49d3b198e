/*
 * Outcome of resolving a waterfall: success carries the per-instance results, settings and an
 * adapter that may be null, while failure carries only the HTTP error.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

sealed class ResolveWaterfallResult {
    data class Success(
        val waterfallResult: WaterfallResult,
        val adapter: Loadable?,
        val extras: Extras
    ) : ResolveWaterfallResult()

    data class Failure(val httpError: HttpError) : ResolveWaterfallResult()
}
