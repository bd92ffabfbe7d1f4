/*
 * Passes an admin sync request straight to syncData with every argument unchanged, so any writes
 * syncData makes to these shared MutableState holders reach the code that owns them.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Arguments go to syncData by position. devicesLoadedFromServer and showingCachedDevices share a
 * type, so swapping them would still compile. Being private and suspend, it can run only from a
 * coroutine inside this file, and it returns whatever syncData returns.
 */
private suspend fun syncDataAction1(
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
