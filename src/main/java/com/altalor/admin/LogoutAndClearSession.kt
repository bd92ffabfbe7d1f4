/*
 * Logs the admin out. When a session exists, it sends a logout request with that session's token,
 * then removes the stored credentials and resets every in-memory list and flag it was given. The
 * server call is best effort, so local state is cleared either way. With no session, the function
 * returns before touching preferences or state.
 */
package com.altalor.admin

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun logoutAndClearSession(
    scope: CoroutineScope,
    prefs: SharedPreferences,
    session: MutableState<AdminSession?>,
    backendUrl: MutableState<String>,
    devices: MutableState<List<Device>>,
    devicesLoadedFromServer: MutableState<Boolean>,
    showingCachedDevices: MutableState<Boolean>,
    tenantUsers: MutableState<List<TenantUser>>,
    tenantPolicies: MutableState<List<TenantPolicy>>,
    wsGateways: MutableState<List<AdminWsGateway>>,
    applications: MutableState<List<ManagedApplication>>,
    adminUsers: MutableState<List<AdminUser>>,
    adminJoinRequests: MutableState<List<AdminJoinRequest>>,
    enrollments: MutableState<List<Enrollment>>,
    status: MutableState<String>,
) {
    val current = session.value ?: return
    // Best effort: local state is cleared even if the server logout fails.
    runCatching {
        logoutAdmin(backendUrl.value, current.token)
    }
    // apply() saves these removals in the background, so the in-memory resets below go ahead
    // without waiting for the disk write.
    prefs.edit()
        .remove("token")
        .remove("email")
        .remove("role")
        .remove("organization_domain")
        .apply()
    session.value = null
    devices.value = emptyList()
    // Both device-source flags go false, so nothing still claims that the now-empty list came from
    // the server or a cache.
    devicesLoadedFromServer.value = false
    showingCachedDevices.value = false
    tenantUsers.value = emptyList()
    tenantPolicies.value = emptyList()
    wsGateways.value = emptyList()
    applications.value = emptyList()
    adminUsers.value = emptyList()
    adminJoinRequests.value = emptyList()
    enrollments.value = emptyList()
    status.value = "Logged out"
}
