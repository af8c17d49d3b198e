package com.drabenex.xmediator.core.domain.rewarded

/**
 * A network adapter reports here that the user earned the reward.
 */
interface RewardListener {
    fun onEarnReward()
}
