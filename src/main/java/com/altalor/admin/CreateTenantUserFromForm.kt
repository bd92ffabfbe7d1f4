/*
 * Creates a tenant user from the form fields, clears them and refreshes; any exception is logged
 * and shown, leaving the fields as typed.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun createTenantUserFromForm(
    backendUrl: String,
    adminToken: String,
    onRefresh: suspend () -> Unit,
    context: Context,
    userEmail: MutableState<String>,
    displayName: MutableState<String>,
    password: MutableState<String>,
    policyId: MutableState<String>,
    error: MutableState<String?>
) {
    try {
        createTenantUser(
            backendUrl = backendUrl,
            adminToken = adminToken,
            userEmail = userEmail.value.trim(),
            displayName = displayName.value,
            password = password.value,
            policyId = policyId.value.ifBlank { null }
        )
        // policyId is not reset, so the chosen policy carries over to the next user.
        userEmail.value = ""
        displayName.value = ""
        password.value = ""
        error.value = null
        onRefresh()
    } catch (exc: Exception) {
        ErrorLogger.log(context, "Operation failed", exc)
        error.value = userFacingError(
            exc
        )
    }
}
