/*
 * Sends the selected policy ids for one application to the backend, then clears the error,
 * collapses the editor and refreshes.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun saveApplicationPolicies(
    backendUrl: String,
    adminToken: String,
    app: ManagedApplication,
    onRefresh: suspend () -> Unit,
    context: Context,
    selectedPolicyIds: MutableState<Set<String>>,
    error: MutableState<String?>,
    expanded: MutableState<Boolean>,
) {
    // If updateApplicationPolicies throws, error gets its message and expanded keeps its value, so
    // the editor stays open.
    try {
        updateApplicationPolicies(backendUrl, adminToken, app.id, selectedPolicyIds.value.toList())
        error.value = null
        expanded.value = false
        onRefresh()
    } catch (e: Exception) {
        ErrorLogger.log(context, "Application assignment failed", e)
        error.value = e.message ?: "Save failed"
    }
}
