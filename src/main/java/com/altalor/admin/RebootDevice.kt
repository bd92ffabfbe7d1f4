/*
 * Sends a reboot through shared Compose state. It marks the command as in flight, clears old
 * errors and records any failure under this command's name.
 */
package com.altalor.admin

import android.content.Context

import androidx.compose.runtime.MutableState

/** Sends the `reboot` command to the current device and refreshes its command list. */
internal suspend fun rebootDevice(
    backendUrl: String,
    adminToken: String,
    context: Context,
    sendingCommand: MutableState<String?>,
    commandErrorSource: MutableState<String?>,
    commandError: MutableState<String?>,
    currentDevice: MutableState<Device>,
    commands: MutableState<List<CommandStatus>>
) {
    sendingCommand.value = "reboot"
    // Both error fields are cleared first so an error from an earlier command does not stay on
    // screen while this one runs.
    commandErrorSource.value = null
    commandError.value = null
    try {
        try {
            sendDeviceCommand(backendUrl, adminToken, currentDevice.value.id, "reboot")
            // This only runs if the send did not throw, so a failed send skips the refresh.
            refreshCommands(backendUrl, adminToken, currentDevice, commands)
        } catch (err: Exception) {
            ErrorLogger.log(context, "Command failed", err)
            commandErrorSource.value = "reboot"
            commandError.value = userFacingError(err)
        }
    } finally {
        // Being in finally, this clears the in-flight marker after success and after the error
        // branch.
        sendingCommand.value = null
    }
}
