package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends a remote-control command to the device and reloads its command list. A command whose name
 * contains "stop" also ends the local session and drops the stream and its last frame.
 */
fun sendRemoteCommand(
    scope: CoroutineScope,
    backendUrl: String,
    adminToken: String,
    device: Device,
    context: Context,
    sendingCommand: MutableState<String?>,
    commandError: MutableState<String?>,
    localSessionActive: MutableState<Boolean>,
    streamClient: MutableState<RemoteScreenStreamClient?>,
    streamFrame: MutableState<RemoteStreamFrame?>,
    commands: MutableState<List<CommandStatus>>,
    command: String,
    payload: JSONObject?,
) {
    scope.launch {
        sendingCommand.value = command
        commandError.value = null
        try {
            sendDeviceCommand(backendUrl, adminToken, device.id, command, payload)
            commands.value = fetchDeviceCommands(backendUrl, adminToken, device.id)
            if (command.contains("stop")) {
                localSessionActive.value = false
                streamClient.value?.stop()
                streamClient.value = null
                streamFrame.value = null
            }
        } catch (e: Exception) {
            ErrorLogger.log(context, "Remote command failed", e)
            commandError.value = userFacingError(e)
        } finally {
            sendingCommand.value = null
        }
    }
}
