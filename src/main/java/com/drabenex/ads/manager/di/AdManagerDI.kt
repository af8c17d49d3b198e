/*
 * Declares one file-private string constant for the local configuration preferences.
 */
package com.drabenex.ads.manager.di

private val LOCAL_CONFIG_SHARED_PREFERENCES_NAME = "ad_manager_configuration"
