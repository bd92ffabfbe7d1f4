/*
 * Renders one row of a lazy list of apps from the JSON object at the given index: a checkbox, the
 * label, the package name and, when disabled, a Disabled tag. A pending entry in
 * disabledOverrides, keyed by package name, decides the disabled look before the item's is_hidden
 * flag does. Row click and checkbox share one toggle over selectedPackages, and the checkbox reads
 * membership in that same list, so these snapshot collections carry state between the rows and the
 * rest of the screen.
 */
package com.altalor.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject

internal class DeviceAppItemContent(
    private val items: List<JSONObject>,
    private val disabledOverrides: SnapshotStateMap<String, Boolean>,
    private val selectedPackages: SnapshotStateList<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the list lookup throws.
        val app = items[index]
        // getString throws a JSONException when package_name is missing, so every item needs that
        // field.
        val packageName = app.getString("package_name")
        // optBoolean gives false for a missing is_hidden. With an override of false and is_hidden
        // true, the row shows as enabled.
        val serverDisabled = app.optBoolean("is_hidden")

        // If a pending override exists for this specific app, use it.
        // Otherwise, default to the server's value.
        val isEffectiveDisabled = disabledOverrides[packageName] ?: serverDisabled

        // Adds or removes the package from the selection
        // The contains check means this toggle never adds a duplicate. Keying remember on
        // packageName stops a reused row from toggling the previous app.
        val toggleSelection = remember(packageName) { DeviceAppsPackageToggle(selectedPackages, packageName) }

        Row(
            // Row click toggles the checkbox
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .clickable(onClick = DeviceAppsToggleClick(toggleSelection)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Checked state is read from selectedPackages on each recomposition, so a toggle from
            // either the row or the box shows here.
            Checkbox(
                checked = selectedPackages.contains(packageName),
                onCheckedChange = DeviceAppsToggleChange(toggleSelection),
            )

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the text column the width left after the checkbox and the 12 dp
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = app.optString("label"),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    // Gray text if disabled
                    color = if (isEffectiveDisabled) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = packageName,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                )

                // Show status text if disabled
                if (isEffectiveDisabled) {
                    Text(
                        text = "Disabled",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
        // Every row, the last included, ends with a divider in the outline color at alpha 0.1.
        Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f))
    }
}
