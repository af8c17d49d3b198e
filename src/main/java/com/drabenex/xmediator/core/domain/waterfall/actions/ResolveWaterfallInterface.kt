/*
 * Declares the operation that takes an ad type, the prebids and a segmentation and produces a
 * resolved waterfall, reporting failure through the error side of an Either.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult

interface ResolveWaterfallInterface {
    /**
     * As an operator invoke, implementations are called like a function.
     */
    suspend operator fun invoke(
        adType: AdType,
        prebids: List<Prebid>,
        segmentation: Segmentation
    ): Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>
}
