/*
 * A fullscreen state with no transitions of its own, entered from ShowingState on FailedToShow.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object ShowFailedState : FullscreenState
