/*
 * Runs a manual device sync: it asks the device to report telemetry, reloads its commands, resends
 * one pending app install, then refreshes the device and command state. sendingCommand marks
 * "sync_now" as running and the finally block clears it on success or failure. A thrown exception
 * is logged and shown as the sync error.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun runSyncAction(
    backendUrl: String,
    adminToken: String?,
    context: Context,
    sendingCommand: MutableState<String?>,
    commandErrorSource: MutableState<String?>,
    commandError: MutableState<String?>,
    currentDevice: MutableState<Device>,
    commands: MutableState<List<CommandStatus>>,
) {
    sendingCommand.value = "sync_now"
    // Clears errors left by an earlier action so a stale message does not stay on screen.
    commandErrorSource.value = null
    commandError.value = null
    try {
        sendDeviceCommand(backendUrl, adminToken, currentDevice.value.id, "report_telemetry")
        commands.value = fetchDeviceCommands(backendUrl, adminToken, currentDevice.value.id)
        // Re-send an app install that is still queued or did not go through
        val retry = commands.value.firstOrNull {
            // The status match ignores case, so "FAILED" counts, and only the first matching
            // install is retried.
            it.command == "install_app" && it.status.lowercase() in setOf("queued", "failed", "expired")
        }
        retry?.args?.takeIf { it.length() > 0 }?.let {
            sendDeviceCommand(backendUrl, adminToken, currentDevice.value.id, "install_app", it)
        }
        refreshDevice(backendUrl, adminToken, currentDevice)
        refreshCommands(backendUrl, adminToken, currentDevice, commands)
    } catch (exc: Exception) {
        ErrorLogger.log(context, "Device detail refresh failed", exc)
        commandErrorSource.value = "sync_now"
        commandError.value = exc.userFacingError()
    } finally {
        sendingCommand.value = null
    }
}
