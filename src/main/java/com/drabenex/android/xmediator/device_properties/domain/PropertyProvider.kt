package com.drabenex.android.xmediator.device_properties.domain

import android.app.Application

/**
 * One source of device properties, read through DeviceProperties.
 */
interface PropertyProvider {

    fun initialize(application: Application)

    fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?>

    fun close()
}
