/*
 * Changes the admin's own password through changeOwnAdminPassword while driving Compose state.
 * Busy is raised for the call and lowered in finally, and message and error are cleared first so
 * only the latest outcome shows.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun runOwnAdminPasswordChange(
    backendUrl: String, adminToken: String, context: Context,
    busy: MutableState<Boolean>, message: MutableState<String?>,
    error: MutableState<String?>,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>,
) {
    busy.value = true
    message.value = null
    error.value = null
    try {
        changeOwnAdminPassword(
            backendUrl, adminToken,
            currentPassword.value, newPassword.value, confirmPassword.value
        )
        // The fields are blanked only on success, so a failed attempt keeps what the user typed.
        currentPassword.value = ""
        newPassword.value = ""
        confirmPassword.value = ""
        message.value = "Password changed"
    } catch (e: Exception) {
        ErrorLogger.log(context, "Admin password change failed", e)
        error.value = userFacingError(e)
    } finally {
        busy.value = false
    }
}
