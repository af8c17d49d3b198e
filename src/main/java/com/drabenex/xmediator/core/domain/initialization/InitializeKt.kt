/*
 * Gives every init configuration a fixed timeout of 5,000 milliseconds.
 */
@file:JvmName("InitializeKt")

package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration

internal val InitConfiguration.timeout: Long
    get() = 5_000
