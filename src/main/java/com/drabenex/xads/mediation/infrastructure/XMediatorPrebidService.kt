/*
 * Implements PrebidService with an empty body, adding no members.
 */
package com.drabenex.xads.mediation.infrastructure

import com.drabenex.xads.mediation.domain.PrebidService

class XMediatorPrebidService : PrebidService
