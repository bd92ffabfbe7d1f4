/*
 * Saves edits to an existing tenant policy by sending its id, the edited name and description, and
 * the current settings to updateTenantPolicy while policyBusy is raised. On success the error is
 * cleared, the row collapses and onRefresh reloads the data; failures are logged and shown.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun runTenantPolicyUpdate(
    backendUrl: String, adminToken: String,
    policy: TenantPolicy, context: Context,
    policyBusy: MutableState<Boolean>,
    name: MutableState<String>, description: MutableState<String>,
    currentSettings: MutableState<JSONObject?>,
    error: MutableState<String?>, expanded: MutableState<Boolean>,
    onRefresh: suspend () -> Unit,
) {
    try {
        policyBusy.value = true
        updateTenantPolicy(
            backendUrl, adminToken, policy.id,
            name.value, description.value, currentSettings.value
        )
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
