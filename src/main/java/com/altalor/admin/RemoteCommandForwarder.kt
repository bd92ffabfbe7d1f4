/*
 * Turns a command name and optional JSON payload into a call to sendRemoteCommand, supplying the
 * bound coroutine scope, backend URL, token, device, context and shared Compose states. Any code
 * expecting a (String, JSONObject?) -> Unit callback can take an instance.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class RemoteCommandForwarder(
    private val scope: CoroutineScope,
    private val backendUrl: String,
    private val adminToken: String,
    private val device: Device,
    private val context: Context,
    private val sendingCommand: MutableState<String?>,
    private val commandError: MutableState<String?>,
    private val localSessionActive: MutableState<Boolean>,
    private val streamClient: MutableState<RemoteScreenStreamClient?>,
    private val streamFrame: MutableState<RemoteStreamFrame?>,
    private val commands: MutableState<List<CommandStatus>>
) : (String, JSONObject?) -> Unit {
    /**
     * Every call passes the same captured MutableState objects, so all commands read and write one
     * shared set of UI state.
     */
    override fun invoke(command: String, payload: JSONObject?) {
        sendRemoteCommand(
            scope,
            backendUrl,
            adminToken,
            device,
            context,
            sendingCommand,
            commandError,
            localSessionActive,
            streamClient,
            streamFrame,
            commands,
            command,
            payload
        )
    }
}
