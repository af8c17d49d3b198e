package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

/**
 * A fullscreen adapter that also reports the reward to rewardListener.
 */
abstract class RewardedAdapter : InterstitialAdapter() {
    protected var rewardListener: RewardListener? = null
        private set

    fun setRewardListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }
}
