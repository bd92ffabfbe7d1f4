/*
 * Immutable administrator record: UUID identity, role text and optional organization name.
 */
package com.altalor.admin.models

import java.util.UUID

data class AdminUser(
    val id: UUID,
    val username: String,
    val email: String,
    val role: String,
    val organizationName: String?
)
