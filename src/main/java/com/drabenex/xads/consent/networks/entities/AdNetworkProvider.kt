/*
 * Factory that builds an ad network instance from the Application.
 */
package com.drabenex.xads.consent.networks.entities

import android.app.Application

interface AdNetworkProvider {
    fun getNetwork(application: Application): AdNetwork
}
