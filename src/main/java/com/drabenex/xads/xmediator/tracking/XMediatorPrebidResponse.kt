/*
 * Converts each core prebid response into the mediator's prebid response type, keeping list order
 * and size.
 */
package com.drabenex.xads.xmediator.tracking

import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidResponse
import com.drabenex.xmediator.core.domain.interstitial.PrebidResponse as XMediatorPrebidResponse

internal fun List<PrebidResponse>.toXMediatorPrebidResponse() =
    map {
        // Fields are copied as they are, with no filtering.
        XMediatorPrebidResponse(name = it.name, ecpm = it.ecpm, targeting = it.targeting)
    }
