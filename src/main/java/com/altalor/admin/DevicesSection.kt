/*
 * Switches between the device list and one device's detail through a single selected-device state.
 * A tapped card stores its device, and the detail is then drawn in place of the list with a Back
 * button that clears the selection. On each recomposition, the device passed to the detail is
 * looked up by id in the current list, so refreshed data reaches it.
 */
package com.altalor.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The device list; a tapped device opens its detail until "Back". The detail shows the list's
 * newest copy of the selected device.
 */
@Composable
fun DevicesSection(
    backendUrl: String,
    session: AdminSession,
    devices: List<Device>,
    wsGateways: List<AdminWsGateway>,
    showingCachedDevices: Boolean,
    onRefresh: suspend () -> Unit,
) {
    // Not keyed on devices, so the selection survives list refreshes.
    val selectedDevice = remember { mutableStateOf<Device?>(null) }
    val selected = selectedDevice.value
    if (selected != null) {
        // If the id is no longer in the list, the copy stored at selection time is shown.
        val device = devices.firstOrNull { it.id == selected.id } ?: selected
        Column {
            Button(onClick = { selectedDevice.value = null }) { Text("Back") }
            // weight(1f) gives the detail the height left below Back.
            DeviceDetail(backendUrl, session.token, device, wsGateways, Modifier.weight(1f))
        }
        return
    }
    Column {
        if (showingCachedDevices) {
            Text("Cached", color = MaterialTheme.colorScheme.outline)
        }
        // Rebuilt only when the devices list changes. The builder receives selectedDevice so a tap
        // can set it.
        val itemContent = remember(devices) { deviceListItemContent(devices, selectedDevice) }
        LazyColumn {
            // Keyed by device id, so rows keep their state across reordering. Ids must be unique,
            // since LazyColumn rejects duplicate keys.
            items(devices.size, key = { devices[it].id }, itemContent = itemContent)
        }
    }
}

/**
 * Battery and last-seen lines appear only when set.
 */
@Composable
fun DeviceCard(device: Device, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(device.deviceName ?: "${device.manufacturer} ${device.model}", fontWeight = FontWeight.Bold)
            Text(device.connectionStatus)
            device.batteryPercent?.let { Text("Battery $it%") }
            device.lastSeenAt?.let { Text("Last seen $it") }
        }
    }
}
