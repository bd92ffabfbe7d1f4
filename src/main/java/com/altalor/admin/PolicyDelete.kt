/*
 * Deletes one tenant policy through the backend and mirrors progress into Compose state; success
 * clears the error and refreshes, and failure logs and shows a message.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun runPolicyDelete(
    backendUrl: String,
    adminToken: String,
    policy: TenantPolicy,
    onRefresh: suspend () -> Unit,
    context: Context,
    deleting: MutableState<Boolean>,
    error: MutableState<String?>,
    expanded: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>
) {
        try {
            deleting.value = true
            deleteTenantPolicy(backendUrl, adminToken, policy.id)
            error.value = null
            expanded.value = false
            onRefresh()
            // Reached only if delete and refresh both succeed, so on failure the dialog stays open
            // beside the error.
            showDeleteConfirm.value = false
        } catch (e: Exception) {
            ErrorLogger.log(context, "Delete failed", e)
            error.value = userFacingError(e)
        } finally {
            deleting.value = false
        }
}
