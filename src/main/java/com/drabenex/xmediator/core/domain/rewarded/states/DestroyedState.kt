/*
 * A fullscreen state with no transitions of its own, entered from DismissedState on Destroy.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object DestroyedState : FullscreenState
