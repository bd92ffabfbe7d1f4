/*
 * Wraps syncData one to one, passing the session, backend address, preferences and each
 * screen-state holder. Because syncData gets the same MutableState objects, what it sets in them
 * shows up for whoever holds them.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Keep the parameter order in step with syncData's, because the call matches arguments by
 * position. Swapping the two Boolean flags, or status and lastSync, would still compile. The
 * result type is inferred from syncData, and the function runs only inside a coroutine in this
 * file.
 */
private suspend fun syncDataAction2(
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
