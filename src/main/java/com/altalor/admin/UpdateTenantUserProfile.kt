/*
 * Saves the edited email and display name for one user, setting a status and refreshing on success
 * or logging and showing an error on failure, with a saving flag held true for the whole attempt.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun updateTenantUserProfile(
    backendUrl: String,
    adminToken: String,
    user: TenantUser,
    onRefresh: suspend () -> Unit,
    context: Context,
    savingProfile: MutableState<Boolean>,
    editEmail: MutableState<String>,
    editDisplayName: MutableState<String>,
    status: MutableState<String?>,
    error: MutableState<String?>
) {
    savingProfile.value = true
    try {
        updateTenantUser(
            backendUrl = backendUrl,
            adminToken = adminToken,
            userId = user.id,
            userEmail = editEmail.value,
            displayName = editDisplayName.value
        )
        status.value = "User data updated"
        error.value = null
        // If the refresh throws, the catch replaces the success status with an error.
        onRefresh()
    } catch (exc: Exception) {
        ErrorLogger.log(context, "User update failed", exc)
        status.value = null
        error.value = userFacingError(
            exc
        )
    } finally {
        savingProfile.value = false
    }
}
