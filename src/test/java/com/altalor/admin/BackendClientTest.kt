/*
 * Tests the backend client functions directly, without the UI: device JSON parsing, the mapping of
 * failures to user messages, the remote-stream reconnect rules and file upload with progress. Most
 * tests start a BackendStandIn, get a token through signInOverApi and call the client functions
 * under runBlocking. Device parsing is checked by reflection over every instance field of Device.
 * A new field is therefore caught by the sparse-device check, and also by the full-device check if
 * it is a String. The reconnect test builds its own Compose state holders, hands them to
 * remoteStreamReconnect and reads them back after each step.
 */
package com.altalor.admin

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import com.altalor.admin.standin.BackendStandIn
import java.io.File
import java.lang.reflect.Modifier
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    /**
     * Returns what the block throws. If the block returns normally, casting null to Exception
     * fails, so the test stops there instead of passing.
     */
    private fun failure(block: suspend () -> Unit): Exception =
        runBlocking { runCatching { block() }.exceptionOrNull() as Exception }

    /**
     * The name goes into both of the first two positions, with nulls for the other nine, since the
     * reconnect rule only reads name and status here.
     */
    private fun cmd(name: String, status: String) = CommandStatus(name, name, status, null, null, null, null, null, null, null, null)

    /**
     * All non-static fields of Device are made accessible once, so the tests can read each
     * property's backing field by its Kotlin name.
     */
    private val fields = Device::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
        .onEach { it.isAccessible = true }

    /**
     * Turns a property name into the JSON key the parser is expected to read, e.g. lastRunningAtMs
     * becomes last_running_at_ms.
     */
    private fun snake(name: String) = name.replace(Regex("([A-Z])"), "_$1").lowercase()

    @Test
    fun parseDevicesFillsAFullDeviceAndLeavesASparseOneEmpty() {
        val full = JSONObject("""{"id":"f1","manufacturer":"S","model":"M","connection_status":"online","sdk_int":34,
"battery_percent":57,"ws_connected":true,"app_usage_access_granted":false,"screen_is_interactive":true,
"last_running_at_ms":1765879200123,"last_in_vehicle_at_ms":1,"last_still_at_ms":2,"last_walking_at_ms":3,
"lat":52.5,"lon":13.4,"cell_mcc":262,"cell_mnc":1,"cell_lac":4,"cell_cid":99,"cell_location_lat":52.6,
"cell_location_lon":13.5,"cell_location_accuracy_m":900.0,"gps_cell_distance_m":120.5,
"app_usage":[{}],"app_usage_total":[],"screen_motion":{"moving":true},
"gateway_network":{"rtt_ms":40},"installed_apps":[{"label":"Mail"}],
"location_sources":[{"method":"gps","label":"GPS","lat":52.5,"lon":13.4,"accuracy_m":8.0,
  "provider":"fused","status":"ok","time_at":"t1"},{"method":"cell"}],
"latest_command":{"id":"c1","command":"lock","status":"succeeded","finished_at":"t2",
  "args":{"pin":"1"},"result":{"ok":true}}}""")
        // Each text field holds its own key name.
        val texts = fields.filter { it.type == String::class.java }
        // Each String field whose key is still missing gets its own key name as its value. A field
        // that reads the wrong key then fails the assertEquals below, because its value would not
        // match its own name.
        texts.map { snake(it.name) }.filterNot(full::has).forEach { full.put(it, it) }
        val sparse = JSONObject("""{"id":"s1","manufacturer":"G","model":"P","connection_status":"offline"}""")
        BackendStandIn(baseSeed().put("devices", JSONArray(listOf(full, sparse)))).start().use { s ->
            val token = signInOverApi(s.url)
            val (f, sp) = runBlocking { parseDevices(fetchDevicesJson(s.url, token)) }
            texts.forEach { assertEquals(it.name, full.getString(snake(it.name)), it.get(f)) }
            // Covers the non-text fields. last_running_at_ms exceeds Int range and must arrive as
            // a Long, and the JSON array and object fields are checked by their length or one
            // inner value.
            assertEquals(
                listOf<Any?>(34, 57, true, false, true, 1765879200123L, 1L, 2L, 3L, 52.5, 13.4, 262, 1, 4, 99, 52.6, 13.5, 900.0,
                    120.5, 1, 0, true, 40, "Mail"),
                listOf(f.sdkInt, f.batteryPercent, f.wsConnected, f.appUsageAccessGranted, f.screenIsInteractive,
                    f.lastRunningAtMs, f.lastInVehicleAtMs, f.lastStillAtMs, f.lastWalkingAtMs, f.lat, f.lon, f.cellMcc,
                    f.cellMnc, f.cellLac, f.cellCid, f.cellLocationLat, f.cellLocationLon, f.cellLocationAccuracyM,
                    f.gpsCellDistanceM, f.appUsage!!.length(), f.appUsageTotal!!.length(), f.screenMotion!!.getBoolean("moving"),
                    f.gatewayNetwork!!.getInt("rtt_ms"), f.installedApps!!.getJSONObject(0).getString("label")),
            )
            // A source that sends only a method gets that method as its label ("cell") and nulls
            // for everything else.
            assertEquals(listOf(DeviceLocationSource("gps", "GPS", 52.5, 13.4, 8.0, "fused", "ok", "t1"),
                DeviceLocationSource("cell", "cell", null, null, null, null, null, null)), f.locationSources)
            val c = f.latestCommand!!
            assertEquals(listOf("c1", "lock", "succeeded", "t2", "1", true),
                listOf(c.id, c.command, c.status, c.finishedAt, c.args!!.getString("pin"), c.result!!.getBoolean("ok")))
            // A device without location_sources gets an empty list rather than null; every other
            // field that is absent from the sparse JSON must stay null.
            assertEquals(emptyList<DeviceLocationSource>(), sp.locationSources)
            fields.filter { it.name !in setOf("id", "manufacturer", "model", "connectionStatus", "locationSources") }
                .forEach { assertNull(it.name, it.get(sp)) }
        }
    }

    @Test
    fun userFacingErrorGivesOneMessagePerFailure() {
        BackendStandIn(baseSeed()).start().use { s ->
            val wrong = failure { loginOrSignupAdmin(s.url, ADMIN_EMAIL, "wrong", null) }
            val rejected = failure { fetchDevicesJson(s.url, "stale") }
            // Each failure must surface as its own exception type before it is mapped to text.
            assertTrue(wrong is AdminAuthenticationException && rejected is AuthRequiredException)
            assertEquals("Wrong email or password.", wrong.userFacingError())
            assertEquals("Session expired. Sign in again.", rejected.userFacingError())
            val token = signInOverApi(s.url)
            val http = failure { changeOwnAdminPassword(s.url, token, "nope", "x", "x") }
            assertEquals("Current password is wrong.", http.userFacingError())
        }
        // Binding port 0 and closing the socket at once yields a local port with no listener, so
        // the bootstrap call meets a refused connection.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals("Cannot reach the server: connection refused",
            failure { fetchBootstrapStatus("http://127.0.0.1:$closedPort") }.userFacingError())
    }

    @Test
    fun reconnectAdvancesWhileActiveAndGivesUpByTheRule() {
        BackendStandIn(baseSeed()).start().use { s ->
            val token = signInOverApi(s.url)
            val d1 = runBlocking { parseDevices(fetchDevicesJson(s.url, token)) }[0]
            // The shared generation is 7, so a step passes 7 unless it is simulating a callback
            // from an older stream.
            val generation = mutableLongStateOf(7)
            val attempt = mutableIntStateOf(0)
            val status = mutableStateOf("")
            val current = mutableStateOf<Device?>(null)
            val active = mutableStateOf(true)
            val client = mutableStateOf<RemoteScreenStreamClient?>(null)
            val commands = mutableStateOf(emptyList<CommandStatus>())
            // Each step runs one reconnect decision synchronously, including any back-off delay,
            // and leaves its result in the state holders.
            fun step(reason: String, gen: Long = 7) = runBlocking {
                remoteStreamReconnect(gen, reason, generation, attempt, status, s.url, token, d1, current, active, client, commands)
            }
            step("socket closed", gen = 6) // stale: no effect
            assertEquals("", status.value)
            val started = System.nanoTime()
            step("socket closed")
            assertTrue(System.nanoTime() - started >= 1_000_000_000L) // 1 s back-off at attempt 0
            // An active session closed at attempt 0 moves to attempt 1, shows the recovering
            // status and keeps d1 as the current device.
            assertEquals(listOf(1, "Recovering remote control", "d1"), listOf(attempt.intValue, status.value, current.value?.id))
            // Inactive locally: the newest remote command decides
            active.value = false
            commands.value = listOf(cmd("remote_stream_start", "running"))
            step("first frame timeout")
            assertEquals(2, attempt.intValue)
            // With the stop command first in the list, the newest command no longer asks for a
            // stream, so the attempt stays at 2.
            commands.value = listOf(cmd("remote_stream_stop", "queued"), cmd("remote_stream_start", "running"))
            step("first frame timeout")
            assertEquals(2, attempt.intValue)
            active.value = true
            // At attempt 5 the closed socket no longer reconnects: the stream is marked inactive,
            // the client is cleared and the attempt count is left as it was.
            attempt.intValue = 5
            client.value = RemoteScreenStreamClient(s.url, emptyList(), token, "d1", 5, {}, {}, {})
            step("socket closed")
            assertEquals(listOf(5, false, null, "Remote control disconnected"), listOf(attempt.intValue, active.value, client.value, status.value))
            attempt.intValue = 0
            active.value = true
            // An offline device is not retried, whatever the attempt, and the status names the
            // cause.
            step("device offline")
            assertEquals(listOf(0, false, "Device is offline"), listOf(attempt.intValue, active.value, status.value))
        }
    }

    @Test
    fun remoteStreamRulesPickTheUrlAndBackOff() {
        // Candidates are trimmed and stripped of trailing slashes, and blank ones are dropped. A
        // bare host gets https. The repeated gateway URL appears once, and the backend URL comes
        // last.
        assertEquals(
            listOf("https://gw.example.com", "http://b.example:8080"),
            remoteStreamConnectionBaseUrlCandidates(listOf(" gw.example.com/ ", "", "https://gw.example.com"), "http://b.example:8080/"),
        )
        // http becomes ws and a bare host becomes wss; the device id is percent-encoded ("d 1" to
        // "d%201") and the attempt goes into the query.
        assertEquals(listOf("ws://b.example:8080/api/admin/devices/d%201/remote-stream?attempt=2", "wss://gw.example.com/api/admin/devices/d1/remote-stream?attempt=0"),
            listOf(remoteStreamWebSocketUrl("http://b.example:8080/", "d 1", 2), remoteStreamWebSocketUrl("gw.example.com", "d1", 0)))
        // The delay doubles from 1 s per attempt and is capped at 15 s: attempt 4 would be 16 000
        // ms but gives 15 000.
        assertEquals(listOf(1_000L, 2_000L, 4_000L, 8_000L, 15_000L, 15_000L), (0..5).map { remoteStreamReconnectDelayMs("closed", it) })
        // A first-frame timeout retries with no delay even at a later attempt.
        assertEquals(0L, remoteStreamReconnectDelayMs("First frame timeout", 3))
        // An admin-initiated close is never retried and gets its own status text.
        assertEquals(listOf(false, "Remote control closed"), listOf(remoteStreamShouldReconnect("admin closed", 0), remoteStreamRecoveryStatus("admin closed", 0)))
    }

    @Test
    fun uploadApplicationFileReportsProgressThenSent() {
        BackendStandIn(baseSeed()).start().use { s ->
            val token = signInOverApi(s.url)
            // 300 000 bytes is large enough that the upload reports progress more than once.
            val size = 300_000L
            val file = File.createTempFile("upload", ".zip").apply { deleteOnExit(); writeBytes(ByteArray(size.toInt()) { it.toByte() }) }
            val events = ArrayList<Pair<Long, Long>>() // onSent is recorded as (-1, -1)
            val app = runBlocking {
                uploadApplicationFile(s.url, token, "com.x.tool-2.0.zip", file, "application/zip", listOf("p1", "p2"),
                    { sent, total -> events += sent to total }, { events += -1L to -1L })
            }
            // The last event is the onSent marker, so dropping it leaves only the progress
            // reports.
            val progress = events.dropLast(1)
            assertEquals(-1L to -1L, events.last())
            assertEquals(1, events.count { it.first < 0 })
            // There must be several progress reports, and the sent counts must strictly increase.
            assertTrue(progress.size > 1 && progress.zipWithNext().all { (a, b) -> a.first < b.first })
            // The final progress report has sent equal to total, and both equal the file size.
            assertEquals(size to size, progress.last())
            // The returned application carries the package name and version held in the file name,
            // the uploaded byte count and both policy ids in the order given.
            assertEquals(listOf("com.x.tool", "2.0", size, listOf("p1", "p2")),
                listOf(app.packageName, app.versionName, app.sizeBytes, app.policies.map { it.id }))
        }
    }
}
