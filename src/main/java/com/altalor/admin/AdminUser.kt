/*
 * Admin user record: id, email, role and whether the account is active.
 */
package com.altalor.admin

data class AdminUser(
    val id: String,
    val email: String,
    val role: String,
    val isActive: Boolean
)
