/*
 * Sends the play_alarm_sound command with duration_ms 300000, which is five minutes, then reloads
 * both the command list and the device, publishing progress and errors through shared Compose
 * states.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun playAlarmCommand(
    backendUrl: String,
    adminToken: String,
    context: Context,
    sendingCommand: MutableState<String?>,
    commandErrorSource: MutableState<String?>,
    commandError: MutableState<String?>,
    currentDevice: MutableState<Device>,
    commands: MutableState<List<CommandStatus>>
) {
    val issuedCommand = "play_alarm_sound"
    sendingCommand.value = issuedCommand
    commandErrorSource.value = null
    commandError.value = null

    try {
        sendDeviceCommand(
            backendUrl,
            adminToken,
            currentDevice.value.id,
            issuedCommand,
            JSONObject().put("duration_ms", 300000)
        )
        refreshCommands(backendUrl, adminToken, currentDevice, commands)
        // This runs only if the command refresh succeeded. A failure in either refresh falls into
        // the catch and is reported as an alarm failure, even though the command was already sent.
        refreshDevice(backendUrl, adminToken, currentDevice)
    } catch (error: Exception) {
        ErrorLogger.log(context, "Play alarm command failed", error)
        commandErrorSource.value = issuedCommand
        commandError.value = error.userFacingError()
    } finally {
        sendingCommand.value = null
    }
}
