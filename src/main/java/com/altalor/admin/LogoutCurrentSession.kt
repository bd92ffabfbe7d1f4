/*
 * Sends a logout request for the given session's token; any failure is not caught here and reaches
 * the caller.
 */
package com.altalor.admin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private suspend fun logoutCurrentSession(
    scope: CoroutineScope,
    currentSession: AdminSession,
    backendUrl: MutableState<String>,
) {
    logoutAdmin(backendUrl.value, currentSession.token)
}
