/*
 * Assigns the given policy to a tenant user, clears any prior error and refreshes; on an exception
 * it logs and shows a message.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun saveTenantUserPolicy(
    backendUrl: String,
    adminToken: String,
    user: TenantUser,
    policy: TenantPolicy,
    onRefresh: suspend () -> Unit,
    context: Context,
    error: MutableState<String?>
) {
    try {
        updateTenantUserPolicy(backendUrl, adminToken, user.id, policy.id)
        error.value = null
        // An exception here is also caught and shown.
        onRefresh()
    } catch (exc: Exception) {
        ErrorLogger.log(context, "Operation failed", exc)
        error.value = userFacingError(
            exc
        )
    }
}
