package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

/**
 * Ends the admin session on the server and resets every session-scoped value kept locally. The
 * backend URL is read but left in place, so the next login goes to the same server.
 */
internal suspend fun logoutAndClearSession(
    scope: CoroutineScope,
    prefs: android.content.SharedPreferences,
    sessionDelegate: androidx.compose.runtime.MutableState<AdminSession?>,
    backendUrlDelegate: androidx.compose.runtime.MutableState<String>,
    devicesDelegate: androidx.compose.runtime.MutableState<List<Device>>,
    devicesLoadedFromServerDelegate: androidx.compose.runtime.MutableState<Boolean>,
    showingCachedDevicesDelegate: androidx.compose.runtime.MutableState<Boolean>,
    tenantUsersDelegate: androidx.compose.runtime.MutableState<List<TenantUser>>,
    tenantPoliciesDelegate: androidx.compose.runtime.MutableState<List<TenantPolicy>>,
    wsGatewaysDelegate: androidx.compose.runtime.MutableState<List<AdminWsGateway>>,
    applicationsDelegate: androidx.compose.runtime.MutableState<List<ManagedApplication>>,
    adminUsersDelegate: androidx.compose.runtime.MutableState<List<AdminUser>>,
    adminJoinRequestsDelegate: androidx.compose.runtime.MutableState<List<AdminJoinRequest>>,
    enrollmentsDelegate: androidx.compose.runtime.MutableState<List<Enrollment>>,
    statusDelegate: androidx.compose.runtime.MutableState<String>,
) {
    // With no session there is no token to revoke, so nothing is cleared and the status text stays
    // as it was.
    val current = sessionDelegate.value ?: return
    // Best effort: local state is cleared even if the server logout fails.
    runCatching {
        logoutAdmin(backendUrlDelegate.value, current.token)
    }
    // Removes only the saved login keys. apply() writes asynchronously, so the in-memory state
    // below is reset without waiting for disk.
    prefs.edit()
        .remove("token")
        .remove("email")
        .remove("role")
        .remove("organization_domain")
        .apply()
    sessionDelegate.value = null
    devicesDelegate.value = emptyList()
    // Both flags return to false so the emptied device list is treated as neither server-loaded
    // nor cached.
    devicesLoadedFromServerDelegate.value = false
    showingCachedDevicesDelegate.value = false
    tenantUsersDelegate.value = emptyList()
    tenantPoliciesDelegate.value = emptyList()
    wsGatewaysDelegate.value = emptyList()
    applicationsDelegate.value = emptyList()
    adminUsersDelegate.value = emptyList()
    adminJoinRequestsDelegate.value = emptyList()
    enrollmentsDelegate.value = emptyList()
    statusDelegate.value = "Logged out"
}
