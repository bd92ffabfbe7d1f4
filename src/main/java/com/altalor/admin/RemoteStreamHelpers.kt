package com.altalor.admin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.compose.ui.graphics.asImageBitmap
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.Base64

/** Reconnects stop once the attempt counter reaches this value. */
private const val REMOTE_STREAM_MAX_ATTEMPTS = 5

/** Non-blank gateway URLs in the given order, then the backend URL; normalized, no duplicates. */
fun remoteStreamConnectionBaseUrlCandidates(gatewayUrls: List<String>, backendUrl: String): List<String> =
    (gatewayUrls + backendUrl).map { it.normalizeBackendUrl() }.filter { it.isNotBlank() }.distinct()

/** http -> ws, https -> wss, then /api/admin/devices/{id}/remote-stream?attempt=N. */
fun remoteStreamWebSocketUrl(baseUrl: String, deviceId: String, connectionAttempt: Int): String {
    val base = baseUrl.normalizeBackendUrl()
    val wsBase = when {
        base.startsWith("https://", ignoreCase = true) -> "wss://" + base.substring(8)
        base.startsWith("http://", ignoreCase = true) -> "ws://" + base.substring(7)
        else -> base
    }
    return "$wsBase/api/admin/devices/${deviceId.pathSegment()}/remote-stream?attempt=$connectionAttempt"
}

/** Status text for a lost stream; attempt counts from 0. */
fun remoteStreamRecoveryStatus(reason: String, attempt: Int): String {
    val text = reason.lowercase()
    return when {
        "offline" in text -> "Device is offline"
        "admin closed" in text -> "Remote control closed"
        attempt >= REMOTE_STREAM_MAX_ATTEMPTS -> "Remote control disconnected"
        "first frame timeout" in text -> "No frame received; reconnecting remote control"
        else -> "Reconnecting remote control (attempt ${attempt + 1})"
    }
}

/** 1 s, 2 s, 4 s, 8 s, then 15 s at most; a first-frame timeout retries at once. */
fun remoteStreamReconnectDelayMs(reason: String, attempt: Int): Long {
    if ("first frame timeout" in reason.lowercase()) return 0L
    return minOf(15_000L, 1_000L shl attempt.coerceIn(0, 14))
}

/** No reconnect after the admin closed the stream, for an offline device, or from attempt 5 on. */
fun remoteStreamShouldReconnect(reason: String, attempt: Int): Boolean {
    val text = reason.lowercase()
    return "admin closed" !in text && "offline" !in text && attempt < REMOTE_STREAM_MAX_ATTEMPTS
}

private val activeCommandStatuses = setOf("queued", "sent", "acked", "running")

/**
 * Rule: the newest command (list is newest first) whose name has "remote" and "stream", "screen"
 * or "control" decides; active when it is not a "stop" command and its status is
 * queued/sent/acked/running.
 */
fun isRemoteScreenSessionActive(commands: List<CommandStatus>): Boolean {
    val latest = commands.firstOrNull { command ->
        val name = command.command.lowercase()
        "remote" in name && ("stream" in name || "screen" in name || "control" in name)
    } ?: return false
    return "stop" !in latest.command.lowercase() && latest.status.lowercase() in activeCommandStatuses
}

/** Binary frame: 4-byte big-endian header length N, N bytes of JSON header, then the JPEG; null when malformed. */
fun decodeRemoteBinaryFrame(bytes: ByteArray): RemoteStreamFrame? {
    if (bytes.size < 4) return null
    val headerLength = ByteBuffer.wrap(bytes, 0, 4).int
    if (headerLength < 0 || headerLength > bytes.size - 4) return null
    val header = runCatching { JSONObject(String(bytes, 4, headerLength, Charsets.UTF_8)) }.getOrNull() ?: return null
    val image = bytes.copyOfRange(4 + headerLength, bytes.size)
    if (image.isEmpty()) return null
    val keyguard = header.optJSONObject("keyguard_state")
    return RemoteStreamFrame(
        imageBase64 = null,
        imageBytes = image,
        width = header.optInt("image_width", 0),
        height = header.optInt("image_height", 0),
        jpegBytes = header.optInt("jpeg_bytes", image.size),
        blankFrameSuspected = header.optBoolean("blank_frame_suspected", false),
        keyguardLocked = keyguard?.optBoolean("keyguard_locked", false) == true,
        deviceLocked = keyguard?.optBoolean("device_locked", false) == true,
        secureCredentialConfigured = keyguard?.optBoolean("secure_credential_configured", false) == true,
    )
}

/**
 * Decodes frameBytes, or frameBase64 when frameBytes is empty, and rotates clockwise by
 * rotationDegrees. Throws IllegalArgumentException when the image does not decode.
 */
fun decodeRemoteFrame(frameBase64: String, frameBytes: ByteArray, rotationDegrees: Int): RemotePreviewFrame {
    val bytes = if (frameBytes.isNotEmpty()) frameBytes else Base64.getMimeDecoder().decode(frameBase64)
    val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        ?: throw IllegalArgumentException("Remote frame could not be decoded")
    val degrees = ((rotationDegrees % 360) + 360) % 360
    val bitmap = if (degrees == 0) {
        decoded
    } else {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
    }
    return RemotePreviewFrame(bitmap.asImageBitmap(), bitmap.width, bitmap.height)
}
