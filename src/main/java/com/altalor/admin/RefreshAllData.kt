/*
 * Runs a full data sync inside a refreshing flag, so observers of isRefreshing can track its
 * progress. Every state holder, the context and the preferences are handed to syncData unchanged.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun refreshAllData(
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    context: Context,
    session: MutableState<AdminSession?>,
    backendUrl: MutableState<String>,
    devices: MutableState<List<Device>>,
    devicesLoadedFromServer: MutableState<Boolean>,
    showingCachedDevices: MutableState<Boolean>,
    status: MutableState<String>,
    lastSync: MutableState<String?>,
    prefs: SharedPreferences,
    wsGateways: MutableState<List<AdminWsGateway>>,
    tenantUsers: MutableState<List<TenantUser>>,
    tenantPolicies: MutableState<List<TenantPolicy>>,
    applications: MutableState<List<ManagedApplication>>,
    adminUsers: MutableState<List<AdminUser>>,
    adminJoinRequests: MutableState<List<AdminJoinRequest>>,
    enrollments: MutableState<List<Enrollment>>,
) {
    // Set before the sync starts, so the flag is already true while syncData suspends.
    isRefreshing.value = true
    syncData(
        context,
        session,
        backendUrl,
        devices,
        devicesLoadedFromServer,
        showingCachedDevices,
        status,
        lastSync,
        prefs,
        wsGateways,
        tenantUsers,
        tenantPolicies,
        applications,
        adminUsers,
        adminJoinRequests,
        enrollments,
    )
    // Cleared only after syncData returns, so the flag spans the whole sync.
    isRefreshing.value = false
}
