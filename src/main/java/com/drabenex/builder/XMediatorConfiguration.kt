package com.drabenex.builder

/**
 * The app's XMediator settings for the builder: the app id XMediator starts with.
 */
data class XMediatorConfiguration(val appId: String)
