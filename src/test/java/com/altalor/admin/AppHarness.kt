package com.altalor.admin

import android.os.Looper
import androidx.activity.compose.click
import androidx.activity.compose.enterText
import androidx.activity.compose.findNode
import androidx.activity.compose.renderScreen
import androidx.activity.compose.screenText
import androidx.compose.ui.semantics.SemanticsProperties
import com.altalor.admin.standin.BackendStandIn
import java.io.Closeable
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

const val ADMIN_EMAIL = "admin@example.com"
const val ADMIN_PASSWORD = "change-me-now"

/** The seed most tests start from: one owner, three devices, gateways, users, policies, one app. */
fun baseSeed(): JSONObject = JSONObject(
    """
    {"admins": [
       {"id": "a1", "email": "$ADMIN_EMAIL", "password": "$ADMIN_PASSWORD", "role": "owner", "is_active": true,
        "organization_domain": "example.com"},
       {"id": "a2", "email": "ops@example.com", "password": "operator-pass-1", "role": "operator", "is_active": true}],
     "devices": [
       {"id": "d1", "manufacturer": "Samsung", "model": "SM-A546B", "device_name": "Front desk", "connection_status": "online",
        "battery_percent": 81, "last_seen_at": "2026-12-16T10:00:00Z", "assigned_user_name": "Ana Lima",
        "policy_name": "Kiosk", "agent_version": "4.2.0", "lat": 52.52, "lon": 13.405, "gps_cell_distance_m": 120.5,
        "location_sources": [{"method": "gps", "label": "GPS", "lat": 52.52, "lon": 13.405, "accuracy_m": 8.0}],
        "installed_apps": [{"package_name": "com.example.mail", "label": "Mail"},
                           {"package_name": "com.example.maps", "label": "Maps", "is_hidden": true}]},
       {"id": "d2", "manufacturer": "Google", "model": "Pixel 8", "connection_status": "offline", "battery_percent": 12,
        "location_sources": []}],
     "gateways": [{"id": "gw-eu", "display_name": "EU gateway", "status": "online", "active_connections": 7,
                   "last_seen_at": "2026-12-16T10:00:00Z"}],
     "tenant_users": [{"id": "u1", "email": "ana@example.com", "display_name": "Ana Lima", "policy_id": "p1", "policy_name": "Kiosk"}],
     "policies": [{"id": "p1", "name": "Kiosk", "description": "Locked down", "settings": {"camera_disabled": true}},
                  {"id": "p2", "name": "Office", "description": "Staff phones", "settings": {}}],
     "applications": [{"id": "app1", "package_name": "com.example.scanner", "label": "Scanner", "version_code": 3,
                       "version_name": "1.2", "sha256": "00", "size_bytes": 2048, "download_url": "",
                       "policies": [{"id": "p1", "name": "Kiosk"}]}],
     "join_requests": [{"id": "j1", "email": "new@example.com", "status": "pending"}],
     "enrollments": [{"token": "ENR-OLD-0001", "status": "used", "created_at": "2026-12-01T09:00:00Z"}]}
    """
)

/** Signs the owner in over the API, as a second client would, and returns the session's token. */
fun signInOverApi(backendUrl: String, password: String = ADMIN_PASSWORD): String =
    checkNotNull(runBlocking { loginOrSignupAdmin(backendUrl, ADMIN_EMAIL, password, null) }.session).token

/**
 * Runs MainActivity in Robolectric against the backend stand-in, started from a seed file that the
 * test writes, and drives the screen as a person would: reads texts, types into fields, clicks.
 */
class AppHarness(seed: JSONObject = baseSeed()) : Closeable {
    val backend: BackendStandIn
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = checkNotNull(controller).get()

    init {
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()) }
        backend = BackendStandIn.fromFile(seedFile.path).start()
    }

    fun launch(): AppHarness {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return this
    }

    /** Closes the activity and starts a new one, as at the next start of the app. */
    fun relaunch(): AppHarness {
        controller?.pause()?.stop()?.destroy()
        return launch()
    }

    /** Runs what the main looper has queued, then draws. */
    fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        activity.renderScreen()
    }

    fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            settle()
            if (condition()) return
            if (System.currentTimeMillis() > end) {
                throw AssertionError("Timed out waiting for $what. Screen:\n${activity.screenText()}")
            }
            Thread.sleep(10)
        }
    }

    fun screen(): String = activity.screenText()

    /** False when the node that shows text is disabled. */
    fun enabled(text: String) =
        SemanticsProperties.Disabled !in checkNotNull(activity.findNode(text)) { "no \"$text\"" }.config

    fun waitForText(text: String) = waitUntil("\"$text\"") { screen().contains(text) }

    fun waitForNoText(text: String) = waitUntil("\"$text\" to go") { !screen().contains(text) }

    fun click(text: String) {
        waitForText(text)
        check(activity.click(text)) { "No node shows \"$text\"" }
        settle()
    }

    fun type(label: String, value: String) {
        waitForText(label)
        check(activity.enterText(label, value)) { "No field labelled \"$label\"" }
    }

    /** Fills the sign-in form with the stand-in's URL and submits it. */
    fun submitSignIn(email: String = ADMIN_EMAIL, password: String = ADMIN_PASSWORD) {
        type("Backend URL", backend.url)
        type("Email", email)
        type("Password", password)
        click("Sign in")
    }

    /** Launches, signs in as the owner and waits for the first sync. */
    fun signedIn(): AppHarness {
        launch()
        submitSignIn()
        waitForText("Logout")
        waitUntil("the first sync") { screen().contains("Front desk") || screen().contains("Synced") }
        return this
    }

    override fun close() {
        controller?.pause()?.stop()?.destroy()
        backend.close()
    }
}
