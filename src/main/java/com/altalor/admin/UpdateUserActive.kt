/*
 * Sends an admin user's new active flag through updateAdminUser, with null as the role argument,
 * then runs onRefresh; any exception is logged and shown via errorState.
 */
package com.altalor.admin

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun updateUserActive(
    backendUrl: String,
    adminToken: String,
    user: AdminUser,
    active: Boolean,
    onRefresh: suspend () -> Unit,
    context: Context,
    errorState: MutableState<String?>
) {
    try {
        updateAdminUser(backendUrl, adminToken, user.id, null, active)
        errorState.value = null
        onRefresh()
    } catch (e: Exception) {
        ErrorLogger.log(context, "Operation failed", e)
        errorState.value = userFacingError(e)
    }
}
