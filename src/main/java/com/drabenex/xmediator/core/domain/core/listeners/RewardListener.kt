package com.drabenex.xmediator.core.domain.core.listeners

/**
 * Called when the user has earned the reward of a rewarded ad.
 */
interface RewardListener {
    fun onEarnedReward()
}
