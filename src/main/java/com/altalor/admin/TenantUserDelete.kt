/*
 * Deletes one tenant user through the backend, setting a busy flag around the call and refreshing
 * on success; failures are logged and shown as a user-facing message.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun runTenantUserDelete(
    backendUrl: String,
    adminToken: String,
    user: TenantUser,
    onRefresh: suspend () -> Unit,
    context: Context,
    deleting: MutableState<Boolean>,
    error: MutableState<String?>,
    showDeleteConfirm: MutableState<Boolean>
) {
        try {
            deleting.value = true
            deleteTenantUser(backendUrl, adminToken, user.id)
            error.value = null
            onRefresh()
            // Only reached after delete and refresh succeed, so failures keep the confirmation
            // open.
            showDeleteConfirm.value = false
        } catch (e: Exception) {
            ErrorLogger.log(context, "Delete failed", e)
            error.value = userFacingError(e)
        } finally {
            deleting.value = false
        }
}
