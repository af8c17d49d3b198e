package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties

/**
 * Tells whether an adapter created at the given time must be replaced.
 */
fun interface ExpirationPolicy {
    fun isExpired(createdAtMillis: Long): Boolean
}

object ExpirationPolicies {
    fun never() = ExpirationPolicy { false }
}

/**
 * Returns the adapter already created for the same space (by id) until the policy expires it;
 * an expired one is disposed and replaced.
 */
fun AdAdapterFactory.cached(policy: ExpirationPolicy): AdAdapterFactory = object : AdAdapterFactory by this {
    private val adapters = mutableMapOf<String, Pair<AdAdapter, Long>>()

    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdAdapter {
        adapters[adConfig.id]?.let { (adapter, createdAt) ->
            if (!policy.isExpired(createdAt)) return adapter
            adapter.dispose()
        }
        return this@cached.create(targetConfig, adConfig, customSegmentProperties).also {
            adapters[adConfig.id] = it to System.currentTimeMillis()
        }
    }
}
