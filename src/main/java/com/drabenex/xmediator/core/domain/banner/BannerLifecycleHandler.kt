/*
 * Ties a banner's running state to visibility. The banner resumes while the app is in the
 * foreground and its view is shown, and it pauses otherwise.
 */
package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BannerLifecycleHandler(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
) {

    /**
     * Suspends until the launched collection ends, because coroutineScope waits for its children.
     */
    suspend fun initialize(banner: Banner): Unit = coroutineScope {
        val appVisibilityFlow = appVisibilityState.appVisibilityFlow
        // Throws if the banner has no view yet.
        val viewVisibilityState = banner.viewInternal!!.viewVisibilityStateFlow

        appVisibilityFlow.combine(viewVisibilityState) { appVisibility, viewVisibility ->
            appVisibility == AppVisibility.Foreground && viewVisibility == ViewVisibility.Shown
        }.distinctUntilChanged()
            .onEach { appAndViewVisibility ->
                if (appAndViewVisibility) banner.resume() else banner.pause()
            }
            .launchIn(this)
    }
}
