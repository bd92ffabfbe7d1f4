package com.altalor.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Applications: "Upload from this phone" with its picker, then one row per application. The
 * section scrolls by itself, so it needs a parent of bounded height.
 */
@Composable
fun ApplicationsSection(
    backendUrl: String,
    adminToken: String,
    applications: List<ManagedApplication>,
    policies: List<TenantPolicy>,
    onRefresh: suspend () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val pickerStatus = remember { mutableStateOf<String?>(null) }
    val uploadStatus = remember { mutableStateOf("") }
    val uploadProgress = remember { mutableStateOf<Float?>(null) }
    val uploadProgressDetail = remember { mutableStateOf<String?>(null) }
    val installedApps = remember { mutableStateOf(emptyList<InstalledExportApp>()) }
    val selectedInstalledApp = remember { mutableStateOf<InstalledExportApp?>(null) }
    val appSearchQuery = remember { mutableStateOf("") }
    val showInstalledPicker = remember { mutableStateOf(false) }
    val selectedPolicyIds = remember { mutableStateOf(emptySet<String>()) }
    // Rows refresh in this scope, so a row removed by the refresh does not cancel it.
    val rowRefresh: suspend () -> Unit = { scope.launch { onRefresh() } }
    // Runs only after a successful upload: the picker closes and the list shows the new application.
    val refreshAfterUpload: suspend () -> Unit = { showInstalledPicker.value = false; onRefresh() }
    val query = appSearchQuery.value.trim()
    val shownApps = installedApps.value.filter {
        query.isEmpty() || it.label.contains(query, ignoreCase = true) || it.packageName.contains(query, ignoreCase = true)
    }
    val installedItem = InstalledExportAppItemContent(shownApps, selectedInstalledApp)
    val installedKey = ApplicationGroupKey({ (it as InstalledExportApp).packageName }, shownApps)
    val installedContentType = ApplicationGroupContentType(ApplicationGroupNoContentType, shownApps)
    val applicationKey = ApplicationItemsKey({ (it as ManagedApplication).id }, applications)
    val applicationContentType = ApplicationItemsContentType(ApplicationItemsNoContentType, applications)
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Button(onClick = {
                scope.launch {
                    loadInstalledApps(
                        context, busy, pickerStatus, uploadProgress, uploadProgressDetail,
                        installedApps, selectedInstalledApp, appSearchQuery, showInstalledPicker
                    )
                }
            }, enabled = !busy.value) { Text("Upload from this phone") }
        }
        if (showInstalledPicker.value) {
            item { LabeledField("Search apps", appSearchQuery.value) { appSearchQuery.value = it } }
            items(
                count = shownApps.size,
                key = { index -> "installed:${installedKey(index)}" },
                contentType = installedContentType,
            ) { index -> installedItem(this, index) }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    PolicyCheckboxes(policies, selectedPolicyIds)
                    Row {
                        val app = selectedInstalledApp.value
                        Button(onClick = {
                            if (app != null) {
                                scope.launch {
                                    exportAndUploadInstalledApp(
                                        context, app, backendUrl, adminToken, refreshAfterUpload,
                                        busy, uploadStatus, uploadProgress, uploadProgressDetail, selectedPolicyIds
                                    )
                                }
                            }
                        }, enabled = app != null && !busy.value) { Text("Upload") }
                        TextButton(onClick = { showInstalledPicker.value = false }, enabled = !busy.value) {
                            Text("Cancel")
                        }
                    }
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                uploadProgress.value?.let { progress ->
                    LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
                }
                uploadProgressDetail.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                pickerStatus.value?.let { Text(it) }
                if (uploadStatus.value.isNotBlank()) Text(uploadStatus.value)
            }
        }
        items(
            count = applications.size,
            key = { index -> applicationKey(index) ?: index },
            contentType = applicationContentType,
        ) { index ->
            ApplicationItemContent(applications, index, backendUrl, adminToken, policies, rowRefresh)
        }
    }
}

/** One application: details, policy assignment, and delete after a confirmation. */
@Composable
fun ApplicationRow(
    backendUrl: String,
    adminToken: String,
    application: ManagedApplication,
    policies: List<TenantPolicy>,
    onRefresh: suspend () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val expanded = remember { mutableStateOf(false) }
    val selectedPolicyIds = remember(application) { mutableStateOf(application.policies.map { it.id }.toSet()) }
    val error = remember { mutableStateOf<String?>(null) }
    val deleting = remember { mutableStateOf(false) }
    val uninstallOnDevices = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            application.label?.takeIf { it.isNotBlank() }?.let { Text(it, fontWeight = FontWeight.Bold) }
            Text(application.packageName)
            Text(
                "Version ${application.versionName?.let { "$it " }.orEmpty()}(${application.versionCode}), " +
                    application.sizeBytes.formatBytes(),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "Policies: ${application.policies.joinToString { it.name }.ifBlank { "none" }}",
                style = MaterialTheme.typography.bodySmall,
            )
            Row {
                TextButton(onClick = { expanded.value = !expanded.value }) {
                    Text(if (expanded.value) "Close" else "Assign policies")
                }
                TextButton(onClick = { showDeleteConfirm.value = true }, enabled = !deleting.value) { Text("Delete") }
            }
            if (showDeleteConfirm.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = uninstallOnDevices.value, onCheckedChange = { uninstallOnDevices.value = it })
                    Text("Uninstall on devices")
                }
                DeleteConfirmRow(
                    "Delete ${application.label ?: application.packageName}?",
                    deleting.value,
                    onCancel = { showDeleteConfirm.value = false },
                ) {
                    scope.launch {
                        confirmDeleteApplication(
                            backendUrl, adminToken, application, onRefresh, context,
                            deleting, uninstallOnDevices, error, showDeleteConfirm
                        )
                    }
                }
            }
            if (expanded.value) {
                PolicyCheckboxes(policies, selectedPolicyIds)
                Button(onClick = {
                    scope.launch {
                        saveApplicationPolicies(
                            backendUrl, adminToken, application, onRefresh, context, selectedPolicyIds, error, expanded
                        )
                    }
                }) { Text("Save policies") }
            }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
private fun PolicyCheckboxes(policies: List<TenantPolicy>, selectedPolicyIds: MutableState<Set<String>>) {
    policies.forEach { policy ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = policy.id in selectedPolicyIds.value,
                onCheckedChange = { checked ->
                    selectedPolicyIds.value =
                        if (checked) selectedPolicyIds.value + policy.id else selectedPolicyIds.value - policy.id
                },
            )
            Text(policy.name)
        }
    }
}
