/*
 * Deletes an admin user on the backend, then refreshes, reporting busy state, error text and
 * confirm-dialog visibility through caller-owned Compose states.
 */
package com.altalor.admin

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun deleteUser(
    backendUrl: String,
    adminToken: String,
    user: AdminUser,
    onRefresh: suspend () -> Unit,
    context: Context,
    deletingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    showDeleteConfirmState: MutableState<Boolean>
) {
    try {
        deletingState.value = true
        deleteAdminUser(backendUrl, adminToken, user.id)
        errorState.value = null
        onRefresh()
        // Reached only if both the delete and the refresh succeed, so a failure leaves the dialog
        // open showing its error.
        showDeleteConfirmState.value = false
    } catch (e: Exception) {
        ErrorLogger.log(context, "Delete admin failed", e)
        errorState.value = userFacingError(e)
    } finally {
        deletingState.value = false
    }
}
