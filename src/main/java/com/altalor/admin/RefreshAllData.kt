package com.altalor.admin

import android.content.Context

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps syncData with the refreshing flag so progress can be shown for the whole sync. The same
 * session, URL, prefs and state holders are passed through unchanged.
 */
internal suspend fun refreshAllData(
    scope: CoroutineScope,
    isRefreshingDelegate: androidx.compose.runtime.MutableState<Boolean>,
    context: Context,
    sessionDelegate: androidx.compose.runtime.MutableState<AdminSession?>,
    backendUrlDelegate: androidx.compose.runtime.MutableState<String>,
    devicesDelegate: androidx.compose.runtime.MutableState<List<Device>>,
    devicesLoadedFromServerDelegate: androidx.compose.runtime.MutableState<Boolean>,
    showingCachedDevicesDelegate: androidx.compose.runtime.MutableState<Boolean>,
    statusDelegate: androidx.compose.runtime.MutableState<String>,
    lastSyncDelegate: androidx.compose.runtime.MutableState<String?>,
    prefs: android.content.SharedPreferences,
    wsGatewaysDelegate: androidx.compose.runtime.MutableState<List<AdminWsGateway>>,
    tenantUsersDelegate: androidx.compose.runtime.MutableState<List<TenantUser>>,
    tenantPoliciesDelegate: androidx.compose.runtime.MutableState<List<TenantPolicy>>,
    applicationsDelegate: androidx.compose.runtime.MutableState<List<ManagedApplication>>,
    adminUsersDelegate: androidx.compose.runtime.MutableState<List<AdminUser>>,
    adminJoinRequestsDelegate: androidx.compose.runtime.MutableState<List<AdminJoinRequest>>,
    enrollmentsDelegate: androidx.compose.runtime.MutableState<List<Enrollment>>,
) {
    // Set before syncData starts, so the flag is already true while it suspends.
    isRefreshingDelegate.value = true
    syncData(
        context,
        sessionDelegate,
        backendUrlDelegate,
        devicesDelegate,
        devicesLoadedFromServerDelegate,
        showingCachedDevicesDelegate,
        statusDelegate,
        lastSyncDelegate,
        prefs,
        wsGatewaysDelegate,
        tenantUsersDelegate,
        tenantPoliciesDelegate,
        applicationsDelegate,
        adminUsersDelegate,
        adminJoinRequestsDelegate,
        enrollmentsDelegate,
    )
    // Cleared only after syncData has returned, so the flag covers every list it updates.
    isRefreshingDelegate.value = false
}
