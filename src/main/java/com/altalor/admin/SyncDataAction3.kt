/*
 * Forwards a sync to syncData, passing the session, backend URL, preferences and all sixteen state
 * holders exactly as received. Changes that syncData makes to those MutableState objects are
 * therefore seen by the code that created them.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Arguments are passed by position, so their order must match syncData's parameters.
 * devicesLoadedFromServer and showingCachedDevices have the same type, so swapping them would not
 * cause a compile error. The function is private and suspending, and it returns whatever syncData
 * returns.
 */
private suspend fun syncDataAction3(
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
