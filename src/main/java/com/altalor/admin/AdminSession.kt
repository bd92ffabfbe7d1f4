/*
 * Admin session token with email, role and an optional organization domain.
 */
package com.altalor.admin

data class AdminSession(
    val token: String,
    val email: String,
    val role: String,
    val organizationDomain: String?
)
