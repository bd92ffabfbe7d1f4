package com.altalor.admin

import android.os.Looper
import androidx.activity.compose.findNode
import androidx.activity.compose.renderScreen
import androidx.activity.compose.screenNodes
import androidx.activity.compose.scrollBy
import androidx.activity.compose.tapAt
import androidx.activity.compose.text
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.jetbrains.skia.Bitmap
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The devices section against the stand-in; native graphics so tiles and frames decode to real pixels. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DevicesTest {
    /**
     * The same failed install is used as d1's latest command and as the first entry of its
     * history. Its package matches the seeded app1, which is what Sync now resends.
     */
    private val failedInstall = """{"id": "c1", "command": "install_app", "status": "failed", "error": "Download failed",
        "args": {"package_name": "com.example.scanner"}}"""

    /** d1 with a gateway, a latest command and two earlier commands; d2 with a finished install. */
    private fun seedWithCommands() = baseSeed().apply {
        // Device 0 is d1, "Front desk".
        getJSONArray("devices").getJSONObject(0).put("ws_gateway_display_name", "EU gateway")
            .put("latest_command", JSONObject(failedInstall))
        // Command histories are keyed by device id; d2's only install has succeeded, so Sync now
        // has nothing to resend for it.
        put("commands", JSONObject().put("d1", JSONArray("[$failedInstall, {\"id\": \"c0\", \"command\": \"reboot\", \"status\": \"succeeded\"}]"))
            .put("d2", JSONArray("""[{"id": "c2", "command": "install_app", "status": "succeeded", "args": {"package_name": "x"}}]""")))
    }

    /**
     * A device is opened by its list text, and "Back" marks the detail screen. Scrolling 3000 px
     * reaches the command buttons and app rows further down.
     */
    private fun AppHarness.open(name: String, scrollDown: Boolean = false): AppHarness {
        click(name)
        waitForText("Back")
        if (scrollDown) activity.scrollBy(3000f)
        return this
    }

    /** Clicks a command button and waits until no command runs any more. */
    private fun AppHarness.runCommand(button: String) {
        click(button)
        // Sync now is used as the marker because every command button is disabled while a command
        // runs, as the queueing test checks.
        waitUntil("$button to finish") { enabled("Sync now") }
    }

    private fun AppHarness.sent(deviceId: String, command: String) = backend.commandsFor(deviceId).filter { it.getString("command") == command }

    /**
     * Renders a fresh frame and counts the pixels whose ARGB equals argb exactly, so anti-aliased
     * edges in other shades are not counted.
     */
    private fun AppHarness.pixels(argb: Int): Int {
        val bitmap = Bitmap.makeFromImage(activity.renderScreen())
        return (0 until bitmap.height).sumOf { y -> (0 until bitmap.width).count { x -> bitmap.getColor(x, y) == argb } }
    }

    @Test
    fun listShowsEachDeviceAndATapOpensItsDetail() {
        AppHarness().use { app ->
            app.signedIn()
            val list = app.screen()
            listOf("Front desk", "online", "Battery 81%", "Last seen 2026-12-16T10:00:00Z", "Google Pixel 8", "offline", "Battery 12%")
                .forEach { assertTrue(it, list.contains(it)) }
            // d2 has no device_name, so the list labels it with manufacturer and model.
            app.open("Google Pixel 8")
            assertTrue(app.screen().contains("Manufacturer: Google"))
            assertFalse(app.screen().contains("Front desk"))
        }
    }

    @Test
    fun detailShowsTheSetFieldsAndTheCommandList() {
        AppHarness(seedWithCommands()).use { app ->
            app.signedIn().open("Front desk")
            // Numbers are formatted on the way. The 8.0 m accuracy shows as "±8 m" and the 120.5 m
            // distance shows rounded as "121 m".
            listOf("Assigned user: Ana Lima", "Policy: Kiosk", "Gateway: EU gateway", "Battery: 81%", "Agent version: 4.2.0",
                "GPS (gps): 52.52, 13.405 · ±8 m", "GPS to cell distance: 121 m", "Latest command: install_app: failed")
                .forEach { app.waitForText(it) }
            // The command history sits below the buttons.
            app.activity.scrollBy(3000f)
            app.waitForText("install_app: failed · Download failed")
            app.waitForText("reboot: succeeded")
            app.click("Back")
            app.open("Google Pixel 8", scrollDown = true)
            app.waitForText("install_app: succeeded")
            app.activity.scrollBy(-3000f)
            // d2 has none of these fields, so their rows are left out rather than shown empty.
            listOf("Assigned user", "Agent version", "Location sources", "Latest command").forEach { assertFalse(it, app.screen().contains(it)) }
        }
    }

    @Test
    fun commandButtonsQueueTheirCommandsOneAtATime() {
        AppHarness().use { app ->
            app.signedIn().open("Front desk", scrollDown = true)
            // While this lock is held, all five command buttons must stay disabled, not just the
            // one clicked.
            synchronized(app.backend) { // holds the stand-in's answer, so the reboot stays running
                app.click("Reboot")
                app.settle()
                listOf("Reboot", "Factory reset", "Clear screen lock", "Play alarm", "Sync now").forEach { assertFalse(it, app.enabled(it)) }
            }
            app.waitUntil("reboot to finish") { app.enabled("Sync now") }
            app.click("Factory reset")
            app.waitForText("Confirm factory reset")
            assertTrue(app.sent("d1", "wipe_device").isEmpty())
            app.runCommand("Confirm factory reset")
            app.runCommand("Clear screen lock")
            app.runCommand("Play alarm")
            app.type("Message", "Please call the office")
            app.runCommand("Send message")
            app.runCommand("Sync now")
            // commandsFor lists the newest command first, so this is the reverse of the click
            // order, and the indexes below count from the newest.
            assertEquals(listOf("report_telemetry", "show_admin_message", "play_alarm_sound", "clear_screen_lock", "wipe_device", "reboot"),
                app.backend.commandsFor("d1").map { it.getString("command") })
            val args = app.backend.commandsFor("d1").map { it.getJSONObject("args") }
            assertEquals("Please call the office", args[1].getString("message"))
            // The alarm is queued with a duration of 300 000 ms.
            assertEquals(300000, args[2].getInt("duration_ms"))
            assertTrue(args[3].isNull("password"))
            listOf("reboot: queued", "wipe_device: queued", "report_telemetry: queued").forEach { app.waitForText(it) }
        }
    }

    @Test
    fun failedCommandShowsItsErrorBesideItsButton() {
        AppHarness(baseSeed().put("fail_paths", JSONArray(listOf("POST /api/admin/devices/d1/commands")))).use { app ->
            app.signedIn().open("Front desk", scrollDown = true)
            for (button in listOf("Play alarm", "Reboot")) {
                app.runCommand(button)
                val errors = app.activity.screenNodes().filter { it.text == "Stand-in failure" }
                // Only one error is shown at a time: the reboot's error replaces the alarm's.
                assertEquals(1, errors.size)
                val row = checkNotNull(app.activity.findNode(button)).boundsInRoot
                // The error's vertical center lies within the clicked button's bounds, so it is
                // shown beside that button.
                assertTrue(button, errors[0].boundsInRoot.center.y in row.top..row.bottom)
            }
            // No command was recorded, since every POST failed.
            assertTrue(app.backend.commandsFor("d1").isEmpty())
        }
    }

    @Test
    fun syncNowResendsAFailedInstallOnly() {
        AppHarness(seedWithCommands()).use { app ->
            app.signedIn().open("Front desk", scrollDown = true)
            app.runCommand("Sync now")
            val installs = app.sent("d1", "install_app")
            // Two installs means the seeded failed one plus one new one; newest first, installs[0]
            // is the new queued install for the same package.
            assertEquals(2, installs.size)
            assertEquals("queued", installs[0].getString("status"))
            assertEquals("com.example.scanner", installs[0].getJSONObject("args").getString("package_name"))
            app.click("Back")
            app.open("Google Pixel 8", scrollDown = true)
            app.runCommand("Sync now")
            assertEquals(1, app.sent("d2", "report_telemetry").size)
            // For d2, whose install succeeded, only telemetry is sent, and the install count stays
            // at the seeded one.
            assertEquals(1, app.sent("d2", "install_app").size)
        }
    }

    @Test
    fun disableAndEnableQueueACommandAndOverrideTheRows() {
        AppHarness().use { app ->
            app.signedIn().open("Front desk", scrollDown = true)
            // Disable stays disabled until an app row is selected.
            assertFalse(app.enabled("Disable"))
            app.click("com.example.mail")
            app.click("Disable")
            app.waitForText("Disable command queued (")
            val disable = app.sent("d1", "set_packages_suspended").single()
            // The notice shows the first eight characters of the queued command's id.
            assertTrue(app.screen().contains("Disable command queued (${disable.getString("id").take(8)})"))
            assertEquals("""{"packages":["com.example.mail"],"suspended":true}""", disable.getJSONObject("args").toString())
            // Once the command is queued, the app row shows Disabled.
            app.waitUntil("Mail disabled") { app.activity.findNode("com.example.mail")!!.text.contains("Disabled") }
            app.click("com.example.maps")
            app.click("Enable")
            app.waitForText("Enable command queued (")
            // Index 0 is the newest command, the enable, and it sends suspended false for Maps.
            assertEquals(false, app.sent("d1", "set_packages_suspended")[0].getJSONObject("args").getBoolean("suspended"))
            app.waitUntil("Maps enabled") { !app.activity.findNode("com.example.maps")!!.text.contains("Disabled") }
        }
    }

    @Test
    fun remoteScreenShowsFramesTakesInputAndForwardsCommands() {
        AppHarness().use { app ->
            app.signedIn().open("Front desk", scrollDown = true)
            app.click("Open remote screen")
            app.waitForText("streaming started")
            // The screen is kept on while the remote screen is open and released after it closes.
            assertTrue(app.activity.window.decorView.keepScreenOn)
            app.waitUntil("the frame") { preview(app) != null }
            val box = preview(app)!!.boundsInRoot
            app.activity.tapAt(box.center)
            app.waitUntil("the tap") { app.backend.inputs.isNotEmpty() }
            val tap = app.backend.inputs[0]
            assertEquals("tap", tap.getString("action"))
            assertEquals(0.5, tap.getJSONObject("payload").getDouble("x"), 0.05)
            // The swipe is sent as raw touch events: a press, then moves 40 px apart down to 120
            // px, then a release. Each event gets a later time, so they arrive in order.
            val scene = app.activity.composeScene!!
            var time = 1_000_000L
            listOf(0f, 40f, 80f, 120f).forEach { dy ->
                val type = if (dy == 0f) PointerEventType.Press else PointerEventType.Move
                scene.sendPointerEvent(type, box.center + Offset(0f, dy), type = PointerType.Touch, timeMillis = time++)
            }
            scene.sendPointerEvent(PointerEventType.Release, box.center + Offset(0f, 120f), type = PointerType.Touch, timeMillis = time)
            app.waitUntil("the swipe") { app.backend.inputs.any { it.getString("action") == "swipe" } }
            app.click("Home")
            // Home goes out as a remote_key command through the commands endpoint, not as stream
            // input.
            app.waitUntil("the home key") { app.sent("d1", "remote_key").isNotEmpty() }
            assertEquals("home", app.sent("d1", "remote_key")[0].getJSONObject("args").getString("key"))
            app.backend.closeStreams() // a normal close from the server's side is answered and reconnected
            app.waitForText("Reconnecting remote control (attempt 1)")
            app.waitForText("streaming started")
            app.click("Close remote screen")
            app.waitForText("Open remote screen")
            assertFalse(app.activity.window.decorView.keepScreenOn)
        }
    }

    /**
     * The preview node is found by a content description containing "Remote screen".
     */
    private fun preview(app: AppHarness) = app.activity.screenNodes()
        .firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Remote screen") == true }

    @Test
    fun remoteStreamStaysOfflineForAnOfflineDeviceAndReconnectsAfterAFailure() {
        AppHarness(baseSeed().put("fail_paths", JSONArray(listOf("GET /api/admin/devices/d1/remote-stream")))).use { app ->
            app.signedIn().open("Google Pixel 8", scrollDown = true)
            app.click("Open remote screen")
            app.waitForText("Device is offline")
            // Each settle advances the looper by 10 ms, so 300 settles pass 3 s of looper time,
            // longer than the first 1 s back-off.
            repeat(300) { app.settle() } // past the first reconnect delay
            // The status line is matched as a whole line, so a longer status that merely contains
            // the text does not count.
            assertTrue(app.screen().lines().contains("Device is offline"))
            app.click("Close remote screen")
            app.click("Back")
            app.open("Front desk", scrollDown = true)
            app.click("Open remote screen")
            app.waitForText("Reconnecting remote control (attempt 1)")
            // Reaching attempt 2 shows that a failed connect keeps advancing the count rather than
            // stopping.
            app.waitForText("Reconnecting remote control (attempt 2)")
        }
    }

    @Test
    fun aStoppedSocketClosingLateLeavesTheRestartedStreamAlone() {
        AppHarness().use { app ->
            var frames = 0
            val disconnects = ArrayList<String>()
            val client = RemoteScreenStreamClient(app.backend.url, emptyList(), signInOverApi(app.backend.url), "d1", 0,
                onStatus = {}, onFrame = { frames++ }, onDisconnected = { disconnects += it })
            fun idleUntil(what: String, condition: () -> Boolean) {
                val end = System.currentTimeMillis() + 15_000
                while (!condition()) {
                    check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                    Thread.sleep(10)
                }
            }
            client.start()
            idleUntil("the first frame") { frames == 1 }
            client.stop()
            client.start()
            idleUntil("the old socket to close and the new one's frame") { app.backend.openStreams == 1 && frames == 2 }
            repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } // the old socket's own close callback
            // The old socket's late close must not be reported as a disconnect of the restarted
            // stream.
            assertEquals(emptyList<String>(), disconnects)
            client.stop()
            idleUntil("the new socket to close") { app.backend.openStreams == 0 }
        }
    }

    @Test
    fun mapShowsTheTilesAndPointAroundThePositionOrSaysThereIsNone() {
        AppHarness().use { app ->
            app.signedIn().open("Front desk")
            // The map must draw over 10 000 tile-colored pixels and over 20 point-colored pixels
            // around d1's position.
            app.waitUntil("tiles and the point") { app.pixels(TILE) > 10_000 && app.pixels(POINT) > 20 }
            assertFalse(app.screen().contains("No position reported"))
            app.click("Back")
            app.open("Google Pixel 8")
            app.waitForText("No position reported")
            // d2 reports no position, so no tiles are drawn at all.
            assertEquals(0, app.pixels(TILE))
        }
    }

    private companion object {
        /**
         * Matched exactly against Bitmap.getColor, so these must be full ARGB values with an
         * opaque alpha.
         */
        const val TILE = 0xFFE2E8DE.toInt()
        const val POINT = 0xFFFF0000.toInt()
    }
}
