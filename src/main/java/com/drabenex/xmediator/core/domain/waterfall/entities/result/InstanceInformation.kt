/*
 * Describes one mediation instance by name, class name and eCPM.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class InstanceInformation(val name: String, val classname: String, val ecpm: Float)
