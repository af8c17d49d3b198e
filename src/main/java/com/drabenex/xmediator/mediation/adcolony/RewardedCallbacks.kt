package com.drabenex.xmediator.mediation.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * AdColony takes a single reward listener. This registers itself as that listener and hands each
 * reward to the listeners added for the reward's zone.
 */
internal class RewardedCallbacks : AdColonyRewardListener {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArraySet<AdColonyRewardListener>>()

    @Volatile
    private var registered = false

    fun add(zoneId: String, listener: AdColonyRewardListener) {
        if (!registered) {
            AdColony.setRewardListener(this)
            registered = true
        }
        listeners.getOrPut(zoneId) { CopyOnWriteArraySet() }.add(listener)
    }

    fun remove(zoneId: String, listener: AdColonyRewardListener) {
        listeners[zoneId]?.remove(listener)
    }

    override fun onReward(reward: AdColonyReward) {
        listeners[reward.zoneID]?.forEach { it.onReward(reward) }
    }
}
