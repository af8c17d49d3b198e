/*
 * Sealed, so every fullscreen state must be declared in this module and package.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal sealed interface FullscreenState : StateMachine.BaseState<FullscreenAction>
