/*
 * Marker interface with no members for prebid service types.
 */
package com.drabenex.xads.mediation.domain

interface PrebidService
