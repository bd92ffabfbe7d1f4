package com.altalor.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

private val sectionTitles = listOf("Devices", "Gateways", "Users", "Policies", "Apps", "Admins", "Enrollments")

/** The signed-in screen: status line, refresh and logout, and one tab per section. */
@Composable
fun MainScreen(
    backendUrl: String,
    session: AdminSession,
    devices: List<Device>,
    showingCachedDevices: Boolean,
    wsGateways: List<AdminWsGateway>,
    tenantUsers: List<TenantUser>,
    tenantPolicies: List<TenantPolicy>,
    applications: List<ManagedApplication>,
    adminUsers: List<AdminUser>,
    joinRequests: List<AdminJoinRequest>,
    enrollments: List<Enrollment>,
    status: String,
    lastSync: String?,
    isRefreshing: Boolean,
    onRefresh: suspend () -> Unit,
    onRefreshClick: () -> Unit,
    onLogout: () -> Unit,
) {
    val selectedSection = remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = session.email,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = listOfNotNull(
                        if (isRefreshing) "Syncing..." else status.takeIf { it.isNotBlank() },
                        lastSync?.let { "Last sync $it" },
                    ).joinToString(" \u00b7 "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Button(onClick = onRefreshClick, enabled = !isRefreshing) { Text("Refresh") }
            OutlinedButton(onClick = onLogout) { Text("Logout") }
        }
        ScrollableTabRow(selectedTabIndex = selectedSection.intValue, edgePadding = 8.dp) {
            sectionTitles.forEachIndexed { index, title ->
                Tab(
                    selected = selectedSection.intValue == index,
                    onClick = { selectedSection.intValue = index },
                    text = { Text(title) },
                )
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when (selectedSection.intValue) {
                0 -> DevicesSection(backendUrl, session, devices, wsGateways, showingCachedDevices, onRefresh)
                1 -> GatewaysSection(wsGateways)
                2 -> TenantUsersSection(backendUrl, session.token, tenantUsers, tenantPolicies, onRefresh)
                3 -> PoliciesSection(backendUrl, session.token, tenantPolicies, applications, devices, onRefresh)
                4 -> ApplicationsSection(backendUrl, session.token, applications, tenantPolicies, onRefresh)
                5 -> AdminsSection(backendUrl, session.token, session, adminUsers, joinRequests, onRefresh)
                else -> EnrollmentsSection(backendUrl, session.token, enrollments, onRefresh)
            }
        }
    }
}
