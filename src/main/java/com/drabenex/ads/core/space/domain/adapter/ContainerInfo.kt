/*
 * Carries the name of the activity hosting an ad container.
 */
package com.drabenex.ads.core.space.domain.adapter

data class ContainerInfo(val activityName: String? = "unknown")
