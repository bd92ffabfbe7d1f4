/*
 * Sends the clear_screen_lock command for the current device with a null password, then reloads
 * its command list, publishing progress and any failure through shared Compose states.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun clearScreenLockCommand(
    backendUrl: String,
    adminToken: String,
    context: Context,
    sendingCommand: MutableState<String?>,
    commandErrorSource: MutableState<String?>,
    commandError: MutableState<String?>,
    currentDevice: MutableState<Device>,
    commands: MutableState<List<CommandStatus>>
) {
    val issuedCommand = "clear_screen_lock"
    // The command name is published as in flight and the old error is cleared first, so the screen
    // shows this send rather than a stale failure.
    sendingCommand.value = issuedCommand
    commandErrorSource.value = null
    commandError.value = null

    try {
        sendDeviceCommand(
            backendUrl,
            adminToken,
            currentDevice.value.id,
            issuedCommand,
            JSONObject().put("password", JSONObject.NULL)
        )
        refreshCommands(backendUrl, adminToken, currentDevice, commands)
    } catch (error: Exception) {
        ErrorLogger.log(context, "Clear screen lock command failed", error)
        commandErrorSource.value = issuedCommand
        commandError.value = error.userFacingError()
    } finally {
        sendingCommand.value = null
    }
}
