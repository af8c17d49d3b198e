/*
 * Combines the load, show and reward callbacks for rewarded ads into one listener.
 */
package com.drabenex.xmediator.core.domain.rewarded.listeners

import com.drabenex.xmediator.core.domain.core.listeners.LoadListener
import com.drabenex.xmediator.core.domain.core.listeners.RewardListener
import com.drabenex.xmediator.core.domain.core.listeners.ShowListener
import com.drabenex.xmediator.core.domain.prebid.entities.PrebiddingResults

interface RewardedListener : LoadListener, ShowListener, RewardListener {
    /**
     * Two parents both supply defaults for these members, so Kotlin requires an explicit override
     * that picks which parent's default runs.
     */
    override fun onClicked() {
        super<ShowListener>.onClicked()
    }

    override fun onPrebiddingFinished(result: PrebiddingResults) {
        super<LoadListener>.onPrebiddingFinished(result)
    }
}
