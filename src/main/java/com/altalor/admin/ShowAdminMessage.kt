/*
 * Sends an admin text message through the same state flow as reboot. The command name marks it in
 * flight, earlier errors are cleared, and any failure is logged and stored under this command.
 */
package com.altalor.admin

import android.content.Context

import androidx.compose.runtime.MutableState

import org.json.JSONObject

/**
 * Sends the `show_admin_message` command with the given text to the current
 * device and refreshes its command list.
 */
internal suspend fun showAdminMessage(
    message: String,
    backendUrl: String,
    adminToken: String,
    context: Context,
    sendingCommand: MutableState<String?>,
    commandErrorSource: MutableState<String?>,
    commandError: MutableState<String?>,
    currentDevice: MutableState<Device>,
    commands: MutableState<List<CommandStatus>>
) {
    sendingCommand.value = "show_admin_message"
    commandErrorSource.value = null
    commandError.value = null
    try {
        try {
            // The text goes under the key message in a JSON object, which is passed as the command
            // payload.
            val payload = JSONObject().put("message", message)

            sendDeviceCommand(backendUrl, adminToken, currentDevice.value.id, "show_admin_message", payload)
            refreshCommands(backendUrl, adminToken, currentDevice, commands)
        } catch (err: Exception) {
            ErrorLogger.log(context, "Admin message command failed", err)
            // Storing the command name with the error lets readers of this state tell which
            // command failed.
            commandErrorSource.value = "show_admin_message"
            commandError.value = userFacingError(err)
        }
    } finally {
        // This runs on every exit from the outer try, so the sending marker does not stay set
        // after a failure.
        sendingCommand.value = null
    }
}
