package com.drabenex.ads.core.space.domain

import android.app.Activity
import android.view.ViewGroup

/**
 * Target of a banner: the container its view is attached to, and the wanted size.
 */
class EmbeddedAdTargetConfig(
    activity: Activity,
    val container: ViewGroup,
    val targetViewSize: EmbeddedTargetViewSize? = null,
) : AdTargetConfig(activity)
