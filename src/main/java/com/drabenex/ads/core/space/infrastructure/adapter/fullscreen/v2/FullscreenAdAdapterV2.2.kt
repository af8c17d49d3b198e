package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2

import android.content.Context
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.activity
import com.drabenex.ads.core.space.domain.applicationContext

/**
 * Prefer the activity when there is one; otherwise fall back to the application context.
 */
private val AdTargetConfig.context: Context get() = activity ?: applicationContext

// State in which the adapter is expected to be when the event arrives
private val NetworkAdapterEvent.validState: FullscreenAdAdapterV2.State
    get() =
        when (this) {
            // Load results are only expected while a load is in progress.
            NetworkAdapterEvent.LOADED,
            NetworkAdapterEvent.FAILED_LOAD,
            -> FullscreenAdAdapterV2.State.LOADING
            // Show-phase events are only expected while the ad is presenting.
            NetworkAdapterEvent.CLICK,
            NetworkAdapterEvent.SHOW,
            NetworkAdapterEvent.IMPRESSION,
            NetworkAdapterEvent.CLOSED,
            NetworkAdapterEvent.COMPLETED,
            NetworkAdapterEvent.FAILED_SHOW,
            NetworkAdapterEvent.CANCELED,
            -> FullscreenAdAdapterV2.State.PRESENTING
        }

// State to move to after the event, or null to keep the current one
private val NetworkAdapterEvent.targetState: FullscreenAdAdapterV2.State?
    get() =
        when (this) {
            // These events leave the state as it is, so CLOSED alone does not end presenting.
            NetworkAdapterEvent.CLICK,
            NetworkAdapterEvent.SHOW,
            NetworkAdapterEvent.IMPRESSION,
            NetworkAdapterEvent.CLOSED,
            -> null
            NetworkAdapterEvent.LOADED -> FullscreenAdAdapterV2.State.LOADED
            // Failures and finished or cancelled shows all return the adapter to IDLE.
            NetworkAdapterEvent.FAILED_LOAD,
            NetworkAdapterEvent.FAILED_SHOW,
            NetworkAdapterEvent.CANCELED,
            NetworkAdapterEvent.COMPLETED,
            -> FullscreenAdAdapterV2.State.IDLE
        }

private fun FullscreenAdAdapterV2.State.isNot(targetState: FullscreenAdAdapterV2.State) = this != targetState
