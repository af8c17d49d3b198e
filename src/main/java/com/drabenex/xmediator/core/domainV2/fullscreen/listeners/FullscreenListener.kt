/*
 * Receives a fullscreen ad's lifecycle events: load outcome, opening and closing, presentation
 * failure and clicks, with a typed error for each failure kind.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.listeners

import com.drabenex.xmediator.core.domainV2.fullscreen.errors.FullscreenLoadError
import com.drabenex.xmediator.core.domainV2.fullscreen.errors.FullscreenPresentError

interface FullscreenListener {

    fun onLoaded()
    fun onFailedToLoad(fullscreenLoadError: FullscreenLoadError)
    fun onOpened()
    fun onClosed()
    fun onFailedToPresent(fullscreenPresentError: FullscreenPresentError)
    fun onClicked()
}
