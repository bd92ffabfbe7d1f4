/*
 * Sends a tenant policy's edited name, description and settings to the backend, then reports a
 * queued status, collapses the editor and refreshes; on failure it logs and sets a user-facing
 * error.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun runPolicyUpdate(
    backendUrl: String,
    adminToken: String,
    policy: TenantPolicy,
    onRefresh: suspend () -> Unit,
    context: Context,
    policyBusy: MutableState<Boolean>,
    name: MutableState<String>,
    description: MutableState<String>,
    currentSettings: MutableState<JSONObject>,
    pushStatus: MutableState<String>,
    error: MutableState<String?>,
    expanded: MutableState<Boolean>
) {
        try {
            policyBusy.value = true
            updateTenantPolicy(backendUrl, adminToken, policy.id, name.value, description.value, currentSettings.value)
            // Set once the backend call returns without throwing; if the later refresh throws,
            // this status stays alongside the error.
            pushStatus.value = "Policy update queued"
            error.value = null
            expanded.value = false
            onRefresh()
        } catch (e: Exception) {
            ErrorLogger.log(context, "Operation failed", e)
            error.value = userFacingError(e)
        } finally {
            policyBusy.value = false
        }
}
