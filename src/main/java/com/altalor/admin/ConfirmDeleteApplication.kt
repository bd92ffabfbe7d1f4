/*
 * Deletes a managed application on the backend, passing whether to uninstall it on devices, then
 * refreshes; on failure it logs the error, shows it and closes the confirmation.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun confirmDeleteApplication(
    backendUrl: String,
    adminToken: String,
    app: ManagedApplication,
    onRefresh: suspend () -> Unit,
    context: Context,
    deleting: MutableState<Boolean>,
    uninstallOnDevices: MutableState<Boolean>,
    error: MutableState<String?>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    deleting.value = true
    try {
        deleteApplication(backendUrl, adminToken, app.id, uninstallOnDevices.value)
        onRefresh()
    } catch (e: Exception) {
        ErrorLogger.log(context, "Delete failed", e)
        error.value = e.userFacingError()
        deleting.value = false
        showDeleteConfirm.value = false
    }
}
