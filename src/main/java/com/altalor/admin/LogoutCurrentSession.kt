package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

private suspend fun logoutCurrentSession(
    scope: CoroutineScope,
    currentSession: AdminSession,
    backendUrlDelegate: androidx.compose.runtime.MutableState<String>,
) {
    // Server errors reach the caller here, and no local state is cleared.
    logoutAdmin(backendUrlDelegate.value, currentSession.token)
}
