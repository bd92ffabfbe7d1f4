/*
 * Runs a sync on retry by relaying all sixteen pieces of admin screen state to an injected
 * syncData function, which holds the actual sync logic. The MutableState holders themselves are
 * passed, not their values, so anything syncData assigns to them is seen by the caller and by any
 * Compose code reading them.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

/**
 * Suspends until syncData returns, and any exception it throws reaches the caller unchanged.
 */
private suspend fun syncDataOnRetry(
    context: Context,
    session: MutableState<AdminSession?>,
    backendUrl: MutableState<String>,
    devices: MutableState<List<Device>>,
    devicesLoadedFromServer: MutableState<Boolean>,
    showingCachedDevices: MutableState<Boolean>,
    status: MutableState<String>,
    lastSync: MutableState<String>,
    prefs: SharedPreferences,
    wsGateways: MutableState<List<AdminWsGateway>>,
    tenantUsers: MutableState<List<TenantUser>>,
    tenantPolicies: MutableState<List<TenantPolicy>>,
    applications: MutableState<List<ManagedApplication>>,
    adminUsers: MutableState<List<AdminUser>>,
    adminJoinRequests: MutableState<List<AdminJoinRequest>>,
    enrollments: MutableState<List<Enrollment>>,
    syncData: suspend (
        Context,
        MutableState<AdminSession?>,
        MutableState<String>,
        MutableState<List<Device>>,
        MutableState<Boolean>,
        MutableState<Boolean>,
        MutableState<String>,
        MutableState<String>,
        SharedPreferences,
        MutableState<List<AdminWsGateway>>,
        MutableState<List<TenantUser>>,
        MutableState<List<TenantPolicy>>,
        MutableState<List<ManagedApplication>>,
        MutableState<List<AdminUser>>,
        MutableState<List<AdminJoinRequest>>,
        MutableState<List<Enrollment>>,
    ) -> Unit,
) {
    // Arguments are matched by position only: backendUrl, status and lastSync share one type, as
    // do the two Boolean flags, so swapping any of them would still compile but feed syncData the
    // wrong state.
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
}
