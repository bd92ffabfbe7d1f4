/*
 * Delegates a data sync to syncData without changing any input, handing over the same state
 * holders, preferences and session. Whatever syncData assigns to those MutableState objects stays
 * visible to the caller after it returns.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Each argument lines up with syncData by position. The Boolean flags, and the string holders
 * status and lastSync, would compile even if swapped. The function can be called only from a
 * coroutine in this file, and its inferred result is syncData's.
 */
private suspend fun syncDataAction4(
    context: Context,
    session: MutableState<AdminSession?>,
    backendUrl: MutableState<String>,
    devices: MutableState<List<Device>>,
    devicesLoadedFromServer: MutableState<Boolean>,
    showingCachedDevices: MutableState<Boolean>,
    status: MutableState<String?>,
    lastSync: MutableState<String>,
    prefs: SharedPreferences,
    wsGateways: MutableState<List<AdminWsGateway>>,
    tenantUsers: MutableState<List<TenantUser>>,
    tenantPolicies: MutableState<List<TenantPolicy>>,
    applications: MutableState<List<ManagedApplication>>,
    adminUsers: MutableState<List<AdminUser>>,
    adminJoinRequests: MutableState<List<AdminJoinRequest>>,
    enrollments: MutableState<List<Enrollment>>
) = syncData(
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
    enrollments
)
