/*
 * Sends an admin user's new role through updateAdminUser, with null as the active argument, then
 * runs onRefresh; any exception is logged and shown via errorState.
 */
package com.altalor.admin

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun updateUserRole(
    backendUrl: String,
    adminToken: String,
    user: AdminUser,
    role: String,
    onRefresh: suspend () -> Unit,
    context: Context,
    errorState: MutableState<String?>
) {
    try {
        updateAdminUser(backendUrl, adminToken, user.id, role, null)
        errorState.value = null
        onRefresh()
    } catch (e: Exception) {
        ErrorLogger.log(context, "Operation failed", e)
        errorState.value = userFacingError(e)
    }
}
