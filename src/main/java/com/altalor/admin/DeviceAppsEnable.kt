/*
 * Runs the same flow as the disable action, but with suspended false. After the command is queued,
 * each selected package is recorded as enabled in disabledOverrides and the selection is cleared.
 * On failure, state stays as it was, status shows the error, and busy is always reset.
 */
package com.altalor.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun deviceAppsEnable(
    selectedPackages: SnapshotStateList<String>,
    backendUrl: String,
    adminToken: String,
    device: Device,
    disabledOverrides: SnapshotStateMap<String, Boolean>,
    status: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        val packages = selectedPackages.distinct()
        val payload = JSONObject().put("packages", JSONArray(packages)).put("suspended", false)
        val command = sendDeviceCommand(backendUrl, adminToken, device.id, "set_packages_suspended", payload)
        packages.forEach { disabledOverrides[it] = false }
        selectedPackages.clear()
        // The command id is cut to 8 characters.
        status.value = "Enable command queued (${command.id.take(8)})"
    } catch (e: Exception) {
        status.value = userFacingError(e)
    } finally {
        busy.value = false
    }
}
