/*
 * Runs one reconnect step for a dropped remote screen stream. A generation check drops the step
 * whenever a newer stream client has replaced the failed one. It refreshes the device, then either
 * tears the stream down or waits a delay based on the reason and attempt. It never starts a
 * client; it only updates the status and the attempt counter.
 */
package com.altalor.admin

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlin.math.max

suspend fun remoteStreamReconnect(
    clientGeneration: Long,
    reason: String,
    streamClientGeneration: MutableLongState,
    streamReconnectAttempt: MutableIntState,
    streamStatus: MutableState<String>,
    backendUrl: String,
    adminToken: String,
    device: Device,
    currentDevice: MutableState<Device?>,
    localSessionActive: MutableState<Boolean>,
    streamClient: MutableState<RemoteScreenStreamClient?>,
    commands: MutableState<List<CommandStatus>>
) {
    // A newer stream client has taken over; this reconnect is stale.
    if (streamClientGeneration.longValue != clientGeneration) return
    streamStatus.value = remoteStreamRecoveryStatus(reason, streamReconnectAttempt.intValue)
    // runCatching keeps a failed refresh from ending the step; only success changes the status.
    val refresh = runCatching { refreshDevice(backendUrl, adminToken, device, currentDevice) }
    // The refresh and the delay below suspend; a newer stream client may have taken over meanwhile.
    if (streamClientGeneration.longValue != clientGeneration) return
    refresh.onSuccess { streamStatus.value = "Recovering remote control" }
    val delayMs = remoteStreamReconnectDelayMs(reason, streamReconnectAttempt.intValue)
    Log.i(
        "3SRemoteStream",
        "reconnect delay_ms=$delayMs attempt=${streamReconnectAttempt.intValue} reason=$reason"
    )
    if (!remoteStreamShouldReconnect(reason, streamReconnectAttempt.intValue)) {
        localSessionActive.value = false
        streamClient.value?.stop()
        streamClient.value = null
        streamStatus.value =
            remoteStreamRecoveryStatus(reason, streamReconnectAttempt.intValue)
        return
    }
    if (delayMs > 0) {
        // Seconds are floored at 1: 2500 ms shows "in 2s", and 400 ms shows "in 1s".
        streamStatus.value =
            remoteStreamRecoveryStatus(reason, streamReconnectAttempt.intValue) +
                    " in ${max(1L, delayMs / 1000L)}s"
    }
    delay(delayMs)
    if (streamClientGeneration.longValue != clientGeneration) return
    // The attempt counter advances only while a session is still wanted; otherwise the step ends
    // with the status unchanged.
    if (localSessionActive.value ||
        isRemoteScreenSessionActive(commands.value)
    ) {
        streamStatus.value = "Recovering remote control"
        streamReconnectAttempt.intValue = streamReconnectAttempt.intValue + 1
    }
}
