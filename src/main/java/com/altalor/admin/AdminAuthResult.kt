/*
 * Admin sign-in outcome: optional session and message, with flags that default to false.
 */
package com.altalor.admin

data class AdminAuthResult(
    val session: AdminSession?,
    val message: String?,
    val codeRequired: Boolean = false,
    val signupConfirmationRequired: Boolean = false,
    val email: String? = null
)
