/*
 * Returns all capping rules as a list, synchronously and without arguments.
 */
package com.drabenex.ads.manager.domain

interface SyncCappingRuleRepository {
    fun findAll(): List<CappingRule>
}
