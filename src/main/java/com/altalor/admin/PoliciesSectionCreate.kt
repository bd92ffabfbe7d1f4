/*
 * Creates a tenant policy from the name and description state. On success it clears both fields
 * and any old error, then awaits onRefresh; on failure it logs the exception and shows
 * userFacingError.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun runTenantPolicyCreate(
    backendUrl: String, adminToken: String, context: Context,
    name: MutableState<String>, description: MutableState<String>,
    error: MutableState<String?>, onRefresh: suspend () -> Unit,
) {
    try {
        createTenantPolicy(
            backendUrl, adminToken,
            name.value, description.value
        )
        name.value = ""
        description.value = ""
        error.value = null
        onRefresh()
    } catch (e: Exception) {
        ErrorLogger.log(context, "Operation failed", e)
        error.value = userFacingError(e)
    }
}
