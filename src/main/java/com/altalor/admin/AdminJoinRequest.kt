/*
 * Admin join request: id, email, status, and nullable confirmation time string.
 */
package com.altalor.admin

data class AdminJoinRequest(
    val id: String,
    val email: String,
    val status: String,
    val confirmedAt: String?
)
