package com.altalor.admin

/** @brief A user within the tenant. */
data class TenantUser(
    val id: String,
    val email: String,
    val displayName: String,
    val policyId: String?,
    val policyName: String?
)
