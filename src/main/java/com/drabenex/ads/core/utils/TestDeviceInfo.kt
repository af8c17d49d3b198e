package com.drabenex.ads.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

/**
 * The device id Google Mobile Ads expects for test devices: the upper-case MD5 of ANDROID_ID.
 */
class TestDeviceInfo(context: Context) {

    @SuppressLint("HardwareIds")
    val deviceId: String = MessageDigest.getInstance("MD5")
        .digest((Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "").toByteArray())
        .joinToString("") { "%02X".format(it) }
}
