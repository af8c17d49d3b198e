/*
 * A fullscreen state with no transitions of its own, where Load or Show reports already-used.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object RequestFailedState : FullscreenState
