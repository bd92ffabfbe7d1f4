package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The whole screen: the sign-in screen without a session, the main screen with one. Holds the
 * session, the backend URL and every synced list.
 */
@Composable
fun MainContent(padding: PaddingValues) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences("admin_prefs", Context.MODE_PRIVATE) }
    val backendUrl = remember { mutableStateOf(prefs.getString("backend_url", null).orEmpty()) }
    val session = remember { mutableStateOf(savedSession(prefs)) }
    val devices = remember { mutableStateOf<List<Device>>(emptyList()) }
    val devicesLoadedFromServer = remember { mutableStateOf(false) }
    val showingCachedDevices = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val lastSync = remember { mutableStateOf<String?>(null) }
    val isRefreshing = remember { mutableStateOf(false) }
    val wsGateways = remember { mutableStateOf<List<AdminWsGateway>>(emptyList()) }
    val tenantUsers = remember { mutableStateOf<List<TenantUser>>(emptyList()) }
    val tenantPolicies = remember { mutableStateOf<List<TenantPolicy>>(emptyList()) }
    val applications = remember { mutableStateOf<List<ManagedApplication>>(emptyList()) }
    val adminUsers = remember { mutableStateOf<List<AdminUser>>(emptyList()) }
    val adminJoinRequests = remember { mutableStateOf<List<AdminJoinRequest>>(emptyList()) }
    val enrollments = remember { mutableStateOf<List<Enrollment>>(emptyList()) }

    val refresh: suspend () -> Unit = {
        refreshAllData(
            scope,
            isRefreshing,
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

    // Runs after sign-in and at start with a saved session: the cached devices first, then a sync.
    val token = session.value?.token
    LaunchedEffect(token) {
        val current = session.value ?: return@LaunchedEffect
        if (!devicesLoadedFromServer.value) {
            val snapshot = withContext(Dispatchers.IO) { loadCachedDevice(context, current, backendUrl) }
            if (snapshot != null && !devicesLoadedFromServer.value) {
                devices.value = snapshot.devices
                showingCachedDevices.value = true
                status.value = "Showing cached devices from ${snapshot.updatedAt}"
            }
        }
        refresh()
    }

    Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        val current = session.value
        if (current == null) {
            AuthScreen(
                backendUrl = backendUrl,
                onAuthenticated = { authenticated ->
                    val url = backendUrl.value.trimEnd('/')
                    backendUrl.value = url
                    prefs.edit()
                        .putString("backend_url", url)
                        .putString("token", authenticated.token)
                        .putString("email", authenticated.email)
                        .putString("role", authenticated.role)
                        .putString("organization_domain", authenticated.organizationDomain)
                        .apply()
                    session.value = authenticated
                },
            )
        } else {
            MainScreen(
                backendUrl = backendUrl.value,
                session = current,
                devices = devices.value,
                showingCachedDevices = showingCachedDevices.value,
                wsGateways = wsGateways.value,
                tenantUsers = tenantUsers.value,
                tenantPolicies = tenantPolicies.value,
                applications = applications.value,
                adminUsers = adminUsers.value,
                joinRequests = adminJoinRequests.value,
                enrollments = enrollments.value,
                status = status.value,
                lastSync = lastSync.value,
                isRefreshing = isRefreshing.value,
                onRefresh = refresh,
                onRefreshClick = { scope.launch { refresh() } },
                onLogout = {
                    scope.launch {
                        logoutAndClearSession(
                            scope,
                            prefs,
                            session,
                            backendUrl,
                            devices,
                            devicesLoadedFromServer,
                            showingCachedDevices,
                            tenantUsers,
                            tenantPolicies,
                            wsGateways,
                            applications,
                            adminUsers,
                            adminJoinRequests,
                            enrollments,
                            status,
                        )
                    }
                },
            )
        }
    }
}

/** The session saved at the last sign-in, or null when a login key is missing. */
private fun savedSession(prefs: SharedPreferences): AdminSession? {
    val token = prefs.getString("token", null) ?: return null
    val email = prefs.getString("email", null) ?: return null
    val role = prefs.getString("role", null) ?: return null
    return AdminSession(token, email, role, prefs.getString("organization_domain", null))
}
