/*
 * Rejects one join request by its id, then reloads through onRefresh; exceptions are logged and
 * shown through the shared error state, never rethrown.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun rejectAdminJoinRequestAndRefresh(
    backendUrl: String,
    adminToken: String,
    request: AdminJoinRequest,
    error: MutableState<String?>,
    onRefresh: suspend () -> Unit,
    context: Context
) {
    try {
        rejectAdminJoinRequest(backendUrl, adminToken, request.id)
        error.value = null
        // A failing refresh is caught too, so a rejection that succeeded can still show an error.
        onRefresh()
    } catch (e: Exception) {
        ErrorLogger.log(context, "Operation failed", e)
        error.value = userFacingError(e)
    }
}
