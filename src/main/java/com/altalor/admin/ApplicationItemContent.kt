/*
 * Builds lazy-list item content for two lists. A managed application row passes the item at the
 * index, with the backend URL, token, policies and refresh callback, to ApplicationRow. An
 * installed-app row is selectable: clicking the row or its radio button writes that app into a
 * shared selection state, and the row shows as checked when it matches.
 */
package com.altalor.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ApplicationItemContent(
    items: List<ManagedApplication>,
    index: Int,
    backendUrl: String,
    adminToken: String,
    policies: List<TenantPolicy>,
    onRefresh: suspend () -> Unit,
) {
    // The index must lie within items, or the list lookup throws.
    val application = items[index]
    ApplicationRow(backendUrl, adminToken, application, policies, onRefresh)
}

/**
 * Radio-button list entry for an installed export application, used as the
 * `LazyColumn` item content in [ApplicationsSection].
 */
internal class InstalledExportAppItemContent(
    private val items: List<InstalledExportApp>,
    private val selectedInstalledApp: MutableState<InstalledExportApp?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        // Keyed on app so the handler is rebuilt only when the row's app changes. The same handler
        // serves both the whole row and the radio button, so either click selects the app.
        val onClick = remember(app) { SelectInstalledAppFirst(app, selectedInstalledApp) }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Compared by package name, not by instance, so a different object with the same
            // package still shows as checked. If nothing is selected, the null comparison leaves
            // every row unchecked.
            val checked = selectedInstalledApp.value?.packageName == app.packageName
            RadioButton(selected = checked, onClick = onClick)
            Spacer(Modifier.width(8.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The label is shown in bold, above the package name in the outline color.
                Text(app.label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                Text(
                    app.packageName,
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
