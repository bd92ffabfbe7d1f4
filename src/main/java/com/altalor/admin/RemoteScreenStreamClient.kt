package com.altalor.admin

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject

/**
 * Each instance makes one connection per start(); onDisconnected fires at most once per start()
 * and never after stop().
 */
class RemoteScreenStreamClient(
    private val backendUrl: String,
    private val gatewayUrls: List<String>,
    private val adminToken: String,
    private val deviceId: String,
    private val connectionAttempt: Int,
    private val onStatus: (String) -> Unit,
    private val onFrame: (RemoteStreamFrame) -> Unit,
    private val onDisconnected: (String) -> Unit,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A zero read timeout keeps an idle but open stream from being dropped between frames.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
    /**
     * Holds only the newest undelivered frame; a newer frame overwrites it before the main thread
     * reads it.
     */
    private val pendingFrame = AtomicReference<RemoteStreamFrame?>(null)
    private val framePostScheduled = AtomicBoolean(false)
    private val framesReceived = AtomicLong(0)
    private val framesRendered = AtomicLong(0)
    /**
     * Bumped by start(), by every received frame and by a "locked" status, so a pending watchdog
     * sees a newer value and does nothing.
     */
    private val firstFrameWatchdogGeneration = AtomicLong(0)
    private val disconnectPosted = AtomicBoolean(false)
    private var webSocket: WebSocket? = null
    private var connected = false
    private var stopped = false

    /**
     * Returns early while a socket exists; onClosed, onFailure, offline status and the watchdog
     * clear it so start() can run again.
     */
    fun start() {
        if (webSocket != null) return
        stopped = false
        disconnectPosted.set(false)
        framesReceived.set(0)
        framesRendered.set(0)
        firstFrameWatchdogGeneration.incrementAndGet()
        val candidates = remoteStreamConnectionBaseUrlCandidates(gatewayUrls, backendUrl)
        Log.i("3SRemoteStream", "gateway candidates=${candidates.joinToString(",")}")
        // Only the first candidate is used, and first() throws if the candidate list is empty.
        val url = remoteStreamWebSocketUrl(
            candidates.first(),
            deviceId,
            connectionAttempt,
        )
        Log.i("3SRemoteStream", "connecting url=$url")
        postStatus("Connecting remote control")
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $adminToken")
            .build()
        // Set under the lock that isReplaced takes, so the new socket's first callback waits for it.
        synchronized(this) { webSocket = client.newWebSocket(request, listener) }
    }

    /**
     * Marking the disconnect as already posted before closing keeps the resulting onClosed from
     * calling onDisconnected.
     */
    fun stop() {
        stopped = true
        disconnectPosted.set(true)
        // The stop message is queued before close() so the server receives it ahead of the close
        // frame.
        webSocket?.send(JSONObject().put("type", "remote_stream_stop").toString())
        webSocket?.close(1000, "admin closed")
        webSocket = null
    }

    fun sendInput(action: String, payload: JSONObject): Boolean {
        if (!connected) {
            Log.w("3SRemoteStream", "input skipped action=$action reason=not_connected")
            return false
        }
        // JSONObject.put changes the caller's payload object and returns that same object.
        val payloadWithClientClock = payload.put("client_uptime_ms", SystemClock.uptimeMillis())
        val message = JSONObject()
            .put("type", "remote_stream_input")
            .put("action", action)
            .put("payload", payloadWithClientClock)
            .toString()
        // False when there is no socket or OkHttp refuses to queue the message.
        val queued = webSocket?.send(message) == true
        if (action != "gesture_move") {
            Log.i("3SRemoteStream", "input action=$action sent=$queued")
        }
        return queued
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.i("3SRemoteStream", "connected code=${response.code}")
            connected = true
            postStatus("stream connected")
            scheduleFirstFrameWatchdog()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                val message = JSONObject(text)
                when (message.optString("type")) {
                    "remote_frame" -> {
                        val frame = message.optJSONObject("frame")
                        // Frames without image data are dropped silently and do not reset the
                        // watchdog.
                        val imageBase64 = frame?.optString("image_base64")?.takeIf { it.isNotBlank() }
                            ?: return
                        enqueueLatestFrame(RemoteStreamFrame(
                            imageBase64 = imageBase64,
                            imageBytes = null,
                            width = frame.optInt("image_width", 0),
                            height = frame.optInt("image_height", 0),
                            jpegBytes = frame.optInt("jpeg_bytes", 0),
                            blankFrameSuspected = frame.optBoolean("blank_frame_suspected", false),
                            keyguardLocked = frame.optJSONObject("keyguard_state")?.optBoolean("keyguard_locked", false) == true,
                            deviceLocked = frame.optJSONObject("keyguard_state")?.optBoolean("device_locked", false) == true,
                            secureCredentialConfigured = frame.optJSONObject("keyguard_state")?.optBoolean("secure_credential_configured", false) == true,
                        ))
                    }
                    "remote_stream_status" -> {
                        Log.i("3SRemoteStream", "status $message")
                        val streamAction = message.optString("action")
                        val status = message.optString("status", "stream status")
                        if (status.equals("offline", ignoreCase = true)) {
                            connected = false
                            postStatus("Device is offline")
                            webSocket.close(1000, "device offline")
                            // Cleared here because the later onClosed may only log;
                            // disconnectPosted is already set, so no second disconnect is posted.
                            this@RemoteScreenStreamClient.webSocket = null
                            postDisconnectedOnce("device offline")
                            return
                        }
                        // A locked device sends no frames; keep the first-frame watchdog from firing.
                        if (status.equals("locked", ignoreCase = true)) {
                            firstFrameWatchdogGeneration.incrementAndGet()
                        }
                        postStatus(if (streamAction.isNotBlank()) "$status $streamAction" else status)
                    }
                    "error" -> postStatus(message.optString("error", "stream error"))
                    "pong" -> Unit
                }
            } catch (_: Throwable) {
                postStatus("stream parse error")
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val frame = decodeRemoteBinaryFrame(bytes.toByteArray())
            if (frame != null) {
                enqueueLatestFrame(frame)
            } else {
                postStatus("stream binary parse error")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close, so that onClosed follows.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.i("3SRemoteStream", "closed code=$code reason=$reason")
            if (isReplaced(webSocket)) return
            connected = false
            postStatus(remoteStreamRecoveryStatus(reason, connectionAttempt))
            this@RemoteScreenStreamClient.webSocket = null
            postDisconnectedOnce(reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            val error = t.message ?: t.javaClass.simpleName
            Log.w("3SRemoteStream", "failed response=${response?.code} error=$error", t)
            if (isReplaced(webSocket)) return
            connected = false
            postStatus(remoteStreamRecoveryStatus(error, connectionAttempt))
            this@RemoteScreenStreamClient.webSocket = null
            postDisconnectedOnce(error)
        }
    }

    /** True for a socket that stop(), an offline status or the watchdog dropped: it speaks no more for this client. */
    private fun isReplaced(socket: WebSocket) = synchronized(this) { webSocket !== socket }

    private fun postStatus(status: String) {
        mainHandler.post { onStatus(status) }
    }

    private fun enqueueLatestFrame(frame: RemoteStreamFrame) {
        framesReceived.incrementAndGet()
        firstFrameWatchdogGeneration.incrementAndGet()
        pendingFrame.set(frame)
        scheduleFramePost()
    }

    // Drops the connection if no frame arrives within 12 s of opening; a newer generation cancels the check.
    private fun scheduleFirstFrameWatchdog() {
        val generation = firstFrameWatchdogGeneration.incrementAndGet()
        mainHandler.postDelayed({
            if (stopped || !connected || webSocket == null || framesReceived.get() != 0L) return@postDelayed
            if (firstFrameWatchdogGeneration.get() != generation) return@postDelayed
            Log.w("3SRemoteStream", "first frame timeout; reconnecting stream")
            postStatus("stream waiting for frame; reconnecting")
            connected = false
            webSocket?.cancel()
            webSocket = null
            postDisconnectedOnce("first frame timeout")
        }, 12_000L)
    }

    // Only the latest pending frame is delivered; frames arriving before the main thread runs are dropped.
    private fun scheduleFramePost() {
        // At most one main-thread post is pending at a time, however fast frames arrive.
        if (!framePostScheduled.compareAndSet(false, true)) return
        mainHandler.post {
            val frame = pendingFrame.getAndSet(null)
            if (frame != null) {
                val received = framesReceived.get()
                val rendered = framesRendered.incrementAndGet()
                // Logged every 60th delivered frame; with 75 received and 60 rendered it reports
                // 15 dropped.
                if (rendered % 60L == 0L) {
                    Log.i(
                        "3SRemoteStream",
                        "frame coalesce received=$received rendered=$rendered dropped=${received - rendered} jpeg=${frame.jpegBytes}",
                    )
                }
                onFrame(frame)
            }
            // The flag is cleared before the recheck, so a frame stored while this post ran gets
            // its own post instead of waiting for the next arrival.
            framePostScheduled.set(false)
            if (pendingFrame.get() != null) {
                scheduleFramePost()
            }
        }
    }

    private fun postDisconnected(reason: String) {
        if (!stopped) {
            mainHandler.post { onDisconnected(reason) }
        }
    }

    private fun postDisconnectedOnce(reason: String) {
        // Close, failure, offline status and the watchdog can all report the same loss; only the
        // first one is delivered.
        if (disconnectPosted.compareAndSet(false, true)) {
            postDisconnected(reason)
        }
    }
}
