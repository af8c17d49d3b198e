/*
 * Builds a log-message function that names the network behind a successful waterfall resolution.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.utils.getNetworkName

@Suppress("FunctionName")
internal fun WaterfallFillLog(resolveWaterfallResultSuccess: ResolveWaterfallResult.Success) =
    object : () -> String {
        // getNetworkName runs on every invoke, not when the function is built.
        override fun invoke(): String {
            return "Banner Loaded - Network: ${resolveWaterfallResultSuccess.getNetworkName()}"
        }
    }
