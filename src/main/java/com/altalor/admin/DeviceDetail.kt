/*
 * Shows one device as a scrolling column: its fields, location sources, a tile map, command
 * buttons, command history and the installed-apps list. All state is held in remember blocks keyed
 * on device.id, so it resets when a different device is shown. One command runs at a time: while
 * sendingCommand holds a value, idle is false and every command button is disabled. A failed
 * command's text appears only beside the button whose key matches commandErrorSource. The remote
 * screen replaces the whole column and shares the command state.
 */
package com.altalor.admin

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.Instant
import kotlinx.coroutines.launch

/**
 * One device: its set fields, location, commands, apps and map. The command handlers work on
 * currentDevice, which starts as the given device and follows their refreshes.
 */
@Composable
fun DeviceDetail(
    backendUrl: String,
    adminToken: String,
    device: Device,
    wsGateways: List<AdminWsGateway>,
    modifier: Modifier = Modifier,
) {
    // The Android context is passed to ErrorLogger and to the command and refresh helpers.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on device.id, so this value is created once per id. A later Device object with the
    // same id passed by the caller does not replace it.
    val currentDevice = remember(device.id) { mutableStateOf(device) }
    val commands = remember(device.id) { mutableStateOf(emptyList<CommandStatus>()) }
    val commandsError = remember(device.id) { mutableStateOf<String?>(null) }
    val sendingCommand = remember(device.id) { mutableStateOf<String?>(null) }
    val commandErrorSource = remember(device.id) { mutableStateOf<String?>(null) }
    val commandError = remember(device.id) { mutableStateOf<String?>(null) }
    val confirmFactoryReset = remember(device.id) { mutableStateOf(false) }
    val message = remember(device.id) { mutableStateOf("") }
    // Per-package overrides and the current selection for the app rows. The row content and the
    // enable and disable helpers read and change these.
    val disabledOverrides = remember(device.id) { mutableStateMapOf<String, Boolean>() }
    val selectedPackages = remember(device.id) { mutableStateListOf<String>() }
    val appsStatus = remember(device.id) { mutableStateOf("") }
    val appsBusy = remember(device.id) { mutableStateOf(false) }
    val remoteOpen = remember(device.id) { mutableStateOf(false) }
    val mapTiles = remember(device.id) { mutableStateOf<MapTileSet?>(null) }

    // Runs once per device id and is cancelled if the id changes first. On failure the error is
    // logged and shown above the history, and the list keeps its last value.
    LaunchedEffect(device.id) {
        try {
            commands.value = fetchDeviceCommands(backendUrl, adminToken, device.id)
            commandsError.value = null
        } catch (e: Exception) {
            ErrorLogger.log(context, "Device commands fetch failed", e)
            commandsError.value = userFacingError(e)
        }
    }
    // Position is read from currentDevice, so the map follows refreshed positions rather than the
    // caller's device.
    val d = currentDevice.value
    val lat = d.lat
    val lon = d.lon
    // Restarts whenever either coordinate changes. With no position the tiles are cleared. Until a
    // new load finishes, the previous tiles stay.
    LaunchedEffect(lat, lon) {
        mapTiles.value = if (lat != null && lon != null) loadMapTileSetOrNull(backendUrl, adminToken, lat, lon) else null
    }

    // The remote screen gets the same sendingCommand, commandError and commands holders, so a
    // command it sends also blocks and updates this screen. Returning here skips the rest of the
    // detail.
    if (remoteOpen.value) {
        RemoteScreen(
            backendUrl, adminToken, d, wsGateways, sendingCommand, commandError, commands,
            onClose = { remoteOpen.value = false },
            modifier = modifier,
        )
        return
    }

    // True only when no command is in flight. Every CommandButton uses it as its enabled flag.
    val idle = sendingCommand.value == null
    // Entries without a "package_name" key are dropped. The list is rebuilt only when
    // installedApps changes.
    val apps = remember(d.installedApps) { d.installedApps.mapObjects { it }.filter { it.has("package_name") } }
    // The row builder is remembered on apps and shares the overrides and selection state. It is
    // called once per index at the end of the list.
    val appItem = remember(apps) { DeviceAppItemContent(apps, disabledOverrides, selectedPackages) }

    // The error of the last failed command, for the button that issued it.
    val errorFor: (String) -> String? = { source -> if (commandErrorSource.value == source) commandError.value else null }

    LazyColumn(modifier = modifier.padding(horizontal = 8.dp)) {
        item {
            // Falls back to manufacturer and model when there is no device name.
            Text(d.deviceName ?: "${d.manufacturer} ${d.model}", style = MaterialTheme.typography.titleMedium)
            deviceFields(d).forEach { (label, value) -> Text("$label: $value") }
        }
        item {
            // The heading appears only when there is at least one source.
            if (d.locationSources.isNotEmpty()) {
                Text("Location sources", fontWeight = FontWeight.Bold)
            }
            d.locationSources.forEach { Text(locationSourceText(it)) }
            // Rounded to whole metres; for example, 1234.6 shows as 1235 m.
            d.gpsCellDistanceM?.let { Text("GPS to cell distance: ${Math.round(it)} m") }
            d.latestCommand?.let { Text("Latest command: ${commandText(it)}") }
        }
        item {
            Text("Map", fontWeight = FontWeight.Bold)
            if (lat == null || lon == null) {
                Text("No position reported")
            } else {
                val tileSet = mapTiles.value
                // clipToBounds keeps tiles that reach past the 240 dp box from painting over
                // neighbouring items.
                Canvas(modifier = Modifier.fillMaxWidth().height(240.dp).clipToBounds()) {
                    // Example: canvas centre (500, 120), centerX 100, centerY 50. The centre tile
                    // (left 0, top 0) lands at (400, 70). A tile with left -256 lands at (144,
                    // 70). While tileSet is null, only the marker is drawn.
                    tileSet?.tiles?.forEach { tile ->
                        // Tile offsets are relative to the centre tile; the device's point sits at
                        // (centerX, centerY) inside it and is drawn at the middle of the canvas.
                        drawImage(
                            tile.image,
                            topLeft = Offset(
                                center.x - tileSet.centerX.toFloat() + tile.left,
                                center.y - tileSet.centerY.toFloat() + tile.top,
                            ),
                        )
                    }
                    // Drawn after the tiles so it stays on top, always at the canvas centre.
                    drawCircle(Color.Red, radius = 8f, center = center)
                }
            }
        }
        item {
            Text("Commands", fontWeight = FontWeight.Bold)
            // The string passed to errorFor is compared with commandErrorSource to pick which
            // failure text shows beside this button.
            CommandButton("Reboot", idle, errorFor("reboot")) {
                scope.launch { rebootDevice(backendUrl, adminToken, context, sendingCommand, commandErrorSource, commandError, currentDevice, commands) }
            }
            // Factory reset takes two presses: the first only shows the confirm row. Both buttons
            // use the "wipe_device" key, so an error shows on whichever one is visible.
            if (confirmFactoryReset.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CommandButton("Confirm factory reset", idle, errorFor("wipe_device")) {
                        // The flag is cleared before launching, so the row returns to the single
                        // button at once.
                        confirmFactoryReset.value = false
                        scope.launch { factoryResetCommand(backendUrl, adminToken, context, sendingCommand, commandErrorSource, commandError, currentDevice, commands) }
                    }
                    TextButton(onClick = { confirmFactoryReset.value = false }) { Text("Cancel") }
                }
            } else {
                CommandButton("Factory reset", idle, errorFor("wipe_device")) { confirmFactoryReset.value = true }
            }
            CommandButton("Clear screen lock", idle, errorFor("clear_screen_lock")) {
                scope.launch { clearScreenLockCommand(backendUrl, adminToken, context, sendingCommand, commandErrorSource, commandError, currentDevice, commands) }
            }
            CommandButton("Play alarm", idle, errorFor("play_alarm_sound")) {
                scope.launch { playAlarmCommand(backendUrl, adminToken, context, sendingCommand, commandErrorSource, commandError, currentDevice, commands) }
            }
            OutlinedTextField(
                value = message.value,
                onValueChange = { message.value = it },
                label = { Text("Message") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Disabled for blank text. The text is read at click time, so edits made while the
            // command runs do not change what is sent.
            CommandButton("Send message", idle && message.value.isNotBlank(), errorFor("show_admin_message")) {
                val text = message.value
                scope.launch { showAdminMessage(text, backendUrl, adminToken, context, sendingCommand, commandErrorSource, commandError, currentDevice, commands) }
            }
            CommandButton("Sync now", idle, errorFor("sync_now")) {
                scope.launch { runSyncAction(backendUrl, adminToken, context, sendingCommand, commandErrorSource, commandError, currentDevice, commands) }
            }
            // Not gated by idle, so the remote screen can be opened while a command is in flight.
            Button(onClick = { remoteOpen.value = true }) { Text("Open remote screen") }
        }
        item {
            Text("Command history", fontWeight = FontWeight.Bold)
            commandsError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // When the fetch fails, both the error and "No commands" are shown.
            if (commands.value.isEmpty()) {
                Text("No commands")
            }
            commands.value.forEach { Text(commandText(it)) }
        }
        item {
            Text("Apps", fontWeight = FontWeight.Bold)
            Row {
                // appsBusy is set before launching, so both buttons disable on the same click.
                // Each button acts on the selected packages and on currentDevice as read at the
                // click.
                Button(
                    onClick = {
                        appsBusy.value = true
                        scope.launch { deviceAppsDisable(selectedPackages, backendUrl, adminToken, currentDevice.value, disabledOverrides, appsStatus, appsBusy) }
                    },
                    enabled = !appsBusy.value && selectedPackages.isNotEmpty(),
                ) { Text("Disable") }
                Button(
                    onClick = {
                        appsBusy.value = true
                        scope.launch { deviceAppsEnable(selectedPackages, backendUrl, adminToken, currentDevice.value, disabledOverrides, appsStatus, appsBusy) }
                    },
                    enabled = !appsBusy.value && selectedPackages.isNotEmpty(),
                    modifier = Modifier.padding(start = 8.dp),
                ) { Text("Enable") }
            }
            // Nothing is shown until a status text has been set.
            if (appsStatus.value.isNotEmpty()) {
                Text(appsStatus.value)
            }
        }
        // Adds one lazy item per filtered app after the fixed sections, indexed into apps.
        items(apps.size) { index -> appItem(this, index) }
    }
}

/**
 * Shows the button with its last error to the right. Without an error, only the button is shown.
 */
@Composable
private fun CommandButton(label: String, enabled: Boolean, error: String?, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Button(onClick = onClick, enabled = enabled) { Text(label) }
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(start = 8.dp))
        }
    }
}

/** Label and text of every set scalar field of the device. */
private fun deviceFields(d: Device): List<Pair<String, String>> = listOf(
    "Manufacturer" to d.manufacturer,
    "Model" to d.model,
    "Marketing name" to d.marketingModelName,
    "Android" to d.androidRelease,
    "SDK" to d.sdkInt?.toString(),
    "Stable device ID" to d.stableDeviceId,
    "IMEI" to d.imei,
    "Serial number" to d.serialNumber,
    "Knox version" to d.knoxVersion,
    "Knox status" to d.knoxStatus,
    "Organization" to d.organizationName,
    "Organization domain" to d.organizationDomain,
    "Assigned user" to d.assignedUserName,
    "Assigned user email" to d.assignedUserEmail,
    "Policy" to (d.policyName ?: d.policyId),
    "Connection" to d.connectionStatus,
    "WebSocket connected" to d.wsConnected?.toString(),
    "Connected at" to d.wsConnectedAt,
    "Disconnected at" to d.wsDisconnectedAt,
    "Last WebSocket seen" to d.lastWsSeenAt,
    "Gateway" to (d.wsGatewayDisplayName ?: d.wsGatewayId),
    "Gateway region" to d.wsGatewayRegion,
    "Gateway URL" to d.wsGatewayPublicBaseUrl,
    "Remote stream URL" to d.remoteStreamUrl,
    "Battery" to d.batteryPercent?.let { "$it%" },
    "Battery status" to d.batteryStatus,
    "Battery status changed at" to d.lastBatteryStatusChangeAt,
    "Agent version" to d.agentVersion,
    "Agent version code" to d.agentVersionCode,
    "Screen interactive" to d.screenIsInteractive?.toString(),
    "Interactive changed at" to d.lastInteractiveChangeAt,
    "App usage access" to d.appUsageAccessGranted?.toString(),
    "App usage collection" to d.appUsageCollectionStatus,
    "Last in vehicle" to d.lastInVehicleAtMs?.let { Instant.ofEpochMilli(it).toString() },
    "Last running" to d.lastRunningAtMs?.let { Instant.ofEpochMilli(it).toString() },
    "Last still" to d.lastStillAtMs?.let { Instant.ofEpochMilli(it).toString() },
    "Last walking" to d.lastWalkingAtMs?.let { Instant.ofEpochMilli(it).toString() },
    "Last seen" to d.lastSeenAt,
    "Position" to if (d.lat != null && d.lon != null) "${d.lat}, ${d.lon}" else null,
    "Location provider" to d.locationProvider,
    "Location time" to d.locationTimeAt,
    "Location updated" to d.locationUpdatedAt,
    "Cell" to listOfNotNull(
        d.cellMcc?.let { "MCC $it" },
        d.cellMnc?.let { "MNC $it" },
        d.cellLac?.let { "LAC $it" },
        d.cellCid?.let { "CID $it" },
    ).takeIf { it.isNotEmpty() }?.joinToString(" "),
    "Cell location" to if (d.cellLocationLat != null && d.cellLocationLon != null) {
        "${d.cellLocationLat}, ${d.cellLocationLon}" + (d.cellLocationAccuracyM?.let { " ±${Math.round(it)} m" } ?: "")
    } else null,
    "Cell location source" to d.cellLocationSource,
    "Cell location error" to d.cellLocationError,
).mapNotNull { (label, value) -> value?.let { label to it } }

/**
 * Joins the set parts with " · ". Example: label "GPS", method "fused", lat 1.0, lon 2.0, accuracy
 * 12.6, status "ok", no provider or time gives "GPS (fused): 1.0, 2.0 · ±13 m · ok".
 */
private fun locationSourceText(source: DeviceLocationSource): String {
    val position = if (source.lat != null && source.lon != null) "${source.lat}, ${source.lon}" else "no position"
    return listOfNotNull(
        "${source.label} (${source.method}): $position",
        source.accuracyM?.let { "±${Math.round(it)} m" },
        source.provider,
        source.status,
        source.timeAt,
    ).joinToString(" · ")
}

/**
 * Null createdAt and error are left out. For example, command "reboot" with status "done" and
 * nothing else gives "reboot: done".
 */
private fun commandText(command: CommandStatus): String =
    listOfNotNull("${command.command}: ${command.status}", command.createdAt, command.error).joinToString(" · ")
