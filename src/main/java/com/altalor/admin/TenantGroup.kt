/*
 * Holds a group's name, optional policy reference, and user and device totals.
 */
package com.altalor.admin

data class TenantGroup(
    val id: String,
    val name: String,
    val description: String?,

    val policyId: String?,
    val policyName: String?,

    val userCount: Int,
    val deviceCount: Int
)
