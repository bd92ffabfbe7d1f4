/*
 * Sends a new password for one tenant user; on success it clears the field, sets a status and
 * refreshes, otherwise it logs the exception and shows an error instead of a status.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun changeTenantUserPassword(
    backendUrl: String,
    adminToken: String,
    user: TenantUser,
    onRefresh: suspend () -> Unit,
    context: Context,
    newPassword: MutableState<String>,
    status: MutableState<String?>,
    error: MutableState<String?>
) {
    try {
        updateTenantUserPassword(
            backendUrl = backendUrl,
            adminToken = adminToken,
            userId = user.id,
            password = newPassword.value
        )
        // Reached only if the update returned without throwing.
        newPassword.value = ""
        status.value = "Password updated"
        error.value = null
        onRefresh()
    } catch (exc: Exception) {
        ErrorLogger.log(context, "Operation failed", exc)
        status.value = null
        error.value = userFacingError(
            exc
        )
    }
}
