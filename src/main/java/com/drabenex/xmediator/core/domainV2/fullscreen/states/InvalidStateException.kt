/*
 * Thrown on a disallowed transition; currentState holds the rejecting state's name.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.states

internal class InvalidStateException(val currentState: String) : RuntimeException()
