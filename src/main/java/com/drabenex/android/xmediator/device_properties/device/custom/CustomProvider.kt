/*
 * Holds caller-supplied properties in three maps by info level and returns them as one map. A
 * requested level of UNSET falls back to the level given at construction, which is LOW by default.
 * The low map is always returned. The medium or high map is added only when the level is exactly
 * MEDIUM or HIGH, so a HIGH request leaves out medium entries.
 */
package com.drabenex.android.xmediator.device_properties.device.custom

import android.app.Application

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider

class CustomProvider(private val infoLevel: InfoLevel = InfoLevel.LOW) : PropertyProvider {

    private var lowMap: MutableMap<String, Any?> = mutableMapOf()
    private var mediumMap: MutableMap<String, Any?> = mutableMapOf()
    private var highMap: MutableMap<String, Any?> = mutableMapOf()

    override fun initialize(application: Application) {
        // Properties added before initialize are kept.
        lowMap = lowMap.toMutableMap()
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?> {
        val infoLevelParam: InfoLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        // On a duplicate key the later map wins: if key "a" is stored at both LOW and HIGH, a HIGH
        // request returns the HIGH value.
        return lowMap + getMediumMap(infoLevelParam) + getHighMap(infoLevelParam)
    }

    private fun getHighMap(infoLevel: InfoLevel): Map<String, Any?> {
        return if (infoLevel == InfoLevel.HIGH) highMap else emptyMap()
    }

    private fun getMediumMap(infoLevel: InfoLevel): Map<String, Any?> {
        return if (infoLevel == InfoLevel.MEDIUM) mediumMap else emptyMap()
    }

    override fun close() {
        // Only the low entries are cleared; medium and high entries remain after close.
        lowMap.clear()
    }

    fun addProperty(property: Pair<String, Any?>, infoLevel: InfoLevel = InfoLevel.LOW) {
        when (infoLevel) {
            InfoLevel.HIGH -> {
                highMap.put(property.first, property.second)
            }
            InfoLevel.MEDIUM -> {
                mediumMap.put(property.first, property.second)
            }
            // UNSET is stored as LOW. A repeated key within the same level replaces the earlier
            // value.
            InfoLevel.LOW, InfoLevel.UNSET -> {
                lowMap.put(property.first, property.second)
            }
        }
    }
}
