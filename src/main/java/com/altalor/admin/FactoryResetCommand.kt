/*
 * Sends the wipe_device command for the current device, then tries to reload its command list,
 * reporting only a failed send as an error through shared Compose states.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun factoryResetCommand(
    backendUrl: String,
    adminToken: String,
    context: Context,
    sendingCommand: MutableState<String?>,
    commandErrorSource: MutableState<String?>,
    commandError: MutableState<String?>,
    currentDevice: MutableState<Device>,
    commands: MutableState<List<CommandStatus>>
) {
    val issuedCommand = "wipe_device"
    sendingCommand.value = issuedCommand
    commandErrorSource.value = null
    commandError.value = null

    try {
        sendDeviceCommand(backendUrl, adminToken, currentDevice.value.id, issuedCommand)
        // The wipe has been sent: a failed refresh of the list does not report it as failed.
        runCatching { refreshCommands(backendUrl, adminToken, currentDevice, commands) }
    } catch (error: Exception) {
        ErrorLogger.log(context, "Factory reset command failed", error)
        commandErrorSource.value = issuedCommand
        commandError.value = error.userFacingError()
    } finally {
        // This runs on success and on failure alike, so the in-flight marker is always cleared
        // once the send has finished or thrown.
        sendingCommand.value = null
    }
}
