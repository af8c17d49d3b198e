package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig

/**
 * A null activity passes null explicitly, so the "unknown" default is not used.
 */
private fun EmbeddedAdTargetConfig.extractContainerInfo(): ContainerInfo =
    ContainerInfo(activityName = activity?.localClassName)
