/*
 * Shows one device's screen as a live picture that the admin can drive. A LaunchedEffect keyed on
 * the attempt counter builds each stream client. The client's status and frame callbacks write
 * into remembered state, and the layout below reads that state. The Back and Home buttons go
 * through a forwarder remembered per device id. Taps and swipes go straight to the current client,
 * with points given as fractions of the preview's laid-out size. Each client also gets its own
 * generation number, which is handed to remoteStreamReconnect along with the live counter.
 */
package com.altalor.admin

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Live view of the device's screen. Each change of the attempt counter starts a new stream client;
 * a disconnect goes through remoteStreamReconnect, which may advance the counter. Leaving the
 * composition stops the stream and lets the screen turn off again.
 */
@Composable
fun RemoteScreen(
    backendUrl: String,
    adminToken: String,
    device: Device,
    wsGateways: List<AdminWsGateway>,
    sendingCommand: MutableState<String?>,
    commandError: MutableState<String?>,
    commands: MutableState<List<CommandStatus>>,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // Current client. The effect stops it before replacing it, gestures read it at the moment they
    // fire, and the forwarder receives the same holder.
    val streamClient = remember { mutableStateOf<RemoteScreenStreamClient?>(null) }
    val streamFrame = remember { mutableStateOf<RemoteStreamFrame?>(null) }
    val streamStatus = remember { mutableStateOf("Starting remote control") }
    // Raised once per effect run, so each client built here carries a distinct, increasing number.
    val generation = remember { mutableLongStateOf(0L) }
    val attempt = remember { mutableIntStateOf(0) }
    // Set back to true on every start; sendRemoteCommand sets it to false when a command
    // containing "stop" succeeds.
    val localSessionActive = remember { mutableStateOf(true) }
    // Starts at 0 and nothing in this file changes it; it is passed as state into
    // decodeRemotePreview.
    val previewRotation = remember { mutableStateOf(0) }
    // remoteStreamReconnect refreshes this copy; the next attempt reads its gateway from it.
    val reconnectDevice = remember(device.id) { mutableStateOf<Device?>(device) }

    // Changing attempt cancels the running effect and starts a new one, so each counter value
    // yields exactly one client build.
    LaunchedEffect(attempt.intValue) {
        // Captured once so the client keeps the number it was built for, even after the counter
        // moves on.
        val connectionAttempt = attempt.intValue
        // The old client is stopped before the new one is created, so only one stream runs at a
        // time.
        streamClient.value?.stop()
        val target = reconnectDevice.value ?: device
        // Gateways without a public base URL are skipped; if probing throws, the list falls back
        // to the device's own URLs only.
        val candidates = wsGateways.mapNotNull { gateway -> gateway.publicBaseUrl?.let { gateway to it } }
        val probed = runCatching { probeAdminGatewayBackends(candidates) }.getOrDefault(emptyList())
            .sortedBy { it.scoreMs }
            .map { it.backendUrl }
        // The device's own URLs come first, then the probed ones fastest first, and distinct keeps
        // the first copy. Example: the device gateway is A, probes give B at 40 ms and A at 12 ms,
        // so [A] + [A, B] becomes [A, B].
        val gatewayUrls = (listOfNotNull(target.wsGatewayPublicBaseUrl, target.remoteStreamUrl) + probed).distinct()
        // Incremented before the client is built, so clientGeneration matches the counter only
        // until the next run.
        generation.longValue = generation.longValue + 1
        val clientGeneration = generation.longValue
        val client = RemoteScreenStreamClient(
            backendUrl = backendUrl,
            gatewayUrls = gatewayUrls,
            adminToken = adminToken,
            deviceId = device.id,
            connectionAttempt = connectionAttempt,
            onStatus = { streamStatus.value = it },
            onFrame = { streamFrame.value = it },
            onDisconnected = { reason ->
                scope.launch {
                    remoteStreamReconnect(
                        clientGeneration, reason, generation, attempt, streamStatus, backendUrl, adminToken,
                        device, reconnectDevice, localSessionActive, streamClient, commands,
                    )
                }
            },
        )
        // Marked active before the client is published and started, so every fresh attempt counts
        // as a live session.
        localSessionActive.value = true
        streamClient.value = client
        try {
            // A start failure is logged and shown as the status text; the failed client stays in
            // streamClient.
            client.start()
        } catch (e: Exception) {
            ErrorLogger.log(context, "Remote stream start failed", e)
            streamStatus.value = userFacingError(e)
        }
    }
    // Keyed on Unit, so it is set up once and torn down only when this screen leaves the
    // composition.
    DisposableEffect(Unit) { RemoteStreamDisposer(streamClient, localSessionActive) }
    DisposableEffect(view) {
        view.keepScreenOn = true
        ViewKeepScreenOnDisposer(view)
    }

    // Rebuilt only when the device id changes; it is called as forward(command, payload).
    val forward = remember(device.id) {
        RemoteCommandForwarder(
            scope, backendUrl, adminToken, device, context, sendingCommand, commandError,
            localSessionActive, streamClient, streamFrame, commands,
        )
    }
    val frame = streamFrame.value
    // The frame is decoded again only when a new frame object arrives; a decode failure gives
    // null, which shows "Waiting for the screen".
    val preview = remember(frame) {
        frame?.let {
            // A missing base64 string becomes "" and missing bytes become an empty array.
            runCatching { decodeRemotePreview(it.imageBase64.orEmpty(), it.imageBytes ?: ByteArray(0), previewRotation) }.getOrNull()
        }
    }

    Column(modifier = modifier.padding(8.dp)) {
        Button(onClick = onClose) { Text("Close remote screen") }
        Text(streamStatus.value)
        Row {
            // Both key buttons are disabled while any command is being sent.
            Button(onClick = { forward("remote_key", JSONObject().put("key", "back")) }, enabled = sendingCommand.value == null) {
                Text("Back key")
            }
            Button(
                onClick = { forward("remote_key", JSONObject().put("key", "home")) },
                enabled = sendingCommand.value == null,
                modifier = Modifier.padding(start = 8.dp),
            ) { Text("Home") }
        }
        commandError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (preview == null) {
            Text("Waiting for the screen")
        } else {
            // Uses 9:16 when the decoded size is zero in either dimension.
            val ratio = if (preview.width > 0 && preview.height > 0) preview.width.toFloat() / preview.height else 9f / 16f
            // The weight fills the Column's remaining height, and the image keeps its ratio inside
            // it.
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Image(
                    bitmap = preview.bitmap,
                    contentDescription = "Remote screen",
                    modifier = Modifier
                        .aspectRatio(ratio)
                        .pointerInput(Unit) {
                            // With pointerInput(Unit) the detector is never restarted, so the
                            // client is read when the tap fires. size is the image's laid-out
                            // size; a tap at (270, 480) on 540x960 sends x 0.5, y 0.5.
                            detectTapGestures { point ->
                                streamClient.value?.sendInput("tap", JSONObject().putPoint("x", "y", point, size))
                            }
                        }
                        .pointerInput(Unit) {
                            // Both points are reset at each drag start, and end accumulates the
                            // drag deltas; only the endpoints are sent, once the drag ends.
                            var start = Offset.Zero
                            var end = Offset.Zero
                            detectDragGestures(
                                onDragStart = { start = it; end = it },
                                onDrag = { change, amount ->
                                    change.consume()
                                    end += amount
                                },
                                onDragEnd = {
                                    val payload = JSONObject().putPoint("x1", "y1", start, size).putPoint("x2", "y2", end, size)
                                    streamClient.value?.sendInput("swipe", payload)
                                },
                            )
                        },
                )
            }
        }
    }
}

/** Puts point as fractions (0..1) of the preview's size under xKey and yKey. */
private fun JSONObject.putPoint(xKey: String, yKey: String, point: Offset, size: IntSize): JSONObject =
    put(xKey, (point.x / size.width).coerceIn(0f, 1f).toDouble())
        .put(yKey, (point.y / size.height).coerceIn(0f, 1f).toDouble())
