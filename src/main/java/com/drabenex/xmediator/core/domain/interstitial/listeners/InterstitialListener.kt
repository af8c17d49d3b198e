/*
 * One listener type that receives both load and show callbacks and adds no members of its own.
 */
package com.drabenex.xmediator.core.domain.interstitial.listeners

import com.drabenex.xmediator.core.domain.core.listeners.LoadListener
import com.drabenex.xmediator.core.domain.core.listeners.ShowListener

interface InterstitialListener : LoadListener, ShowListener
