/*
 * The init request's test and verbose flags, and the user's segmentation.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.core.Segmentation

data class InitRequest(
    val test: Boolean,
    val verbose: Boolean,
    val segmentation: Segmentation
)
