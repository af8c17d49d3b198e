package com.drabenex.xmediator.core.domain.waterfall.actions

import android.os.Handler
import android.os.Looper

internal const val AD_INSTANCE_UUID = "ad_instance_uuid"
/**
 * Always posts, so the block runs later even on the main thread.
 */
private fun runOnMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
