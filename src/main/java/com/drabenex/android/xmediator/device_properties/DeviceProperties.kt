/*
 * Collects device properties from a set of providers into one flat map keyed by string. initialize
 * must run first: it stores the given providers with the custom provider appended last, then
 * initializes each one on the default dispatcher. Until then the provider list is empty, so every
 * getInfoMap call returns an empty map. Lookups merge the maps of the matching providers in list
 * order. On a duplicate key the later provider wins, so custom properties override the others.
 */
package com.drabenex.android.xmediator.device_properties

import android.app.Application

import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider

import kotlin.reflect.KClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeviceProperties : AutoCloseable {
    /**
     * Created along with the object, so custom properties can be added and read before initialize
     * runs.
     */
    private val customProvider = CustomProvider()
    internal var providers: List<PropertyProvider> = emptyList()
    val allProviders: List<PropertyProvider> = listOf(
        NetworkProvider(),
        MemoryProvider(),
        HardwareProvider(),
        SoftwareProvider(),
        LifecycleProvider()
    )

    fun getInfoMap(infoLevel: InfoLevel = InfoLevel.UNSET): Map<String, Any?> {
        return getProvidersMap({ true }, infoLevel)
    }

    fun getInfoMap(
        providers: List<KClass<out PropertyProvider>>,
        infoLevel: InfoLevel = InfoLevel.UNSET
    ): Map<String, Any?> {
        // Matches by exact runtime class, so a subclass of a listed class is not included.
        return getProvidersMap({ providers.contains(it::class) }, infoLevel)
    }

    suspend fun initialize(application: Application, providers: List<PropertyProvider>) {
        // Replaces any earlier list, and the custom provider is always placed last.
        this.providers = providers + customProvider
        withContext(Dispatchers.Default) {
            this@DeviceProperties.providers.forEach { it.initialize(application) }
        }
    }

    fun addCustomProperty(property: Pair<String, Any?>, infoLevel: InfoLevel = InfoLevel.UNSET) {
        customProvider.addProperty(property, infoLevel)
    }

    fun getCustomProperty(key: Key, infoLevel: InfoLevel = InfoLevel.UNSET): Any? {
        return customProvider.getInfoMap(infoLevel).retrieve<Any?>(key, null)
    }

    override fun close() {
        // Closing the custom provider clears its low-level properties.
        providers.forEach { it.close() }
    }

    private fun getProvidersMap(valid: (PropertyProvider) -> Boolean, infoLevel: InfoLevel): Map<String, Any?> {
        val resultMap: MutableMap<String, Any?> = mutableMapOf()
        providers.filter(valid).forEach {
            resultMap.putAll(it.getInfoMap(infoLevel))
        }
        return resultMap
    }
}
