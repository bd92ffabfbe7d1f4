/*
 * Exercises sign-in, the stored session, sync, refresh and logout, and how each list section shows
 * its data and failures. The session is read back from the admin_prefs shared preferences. call
 * changes server data with the app's own token, so a refresh must pick up outside changes. Some
 * tests hold the backend's monitor to check in-flight states. Seeds with fail_paths make named
 * requests fail so their error texts can be checked.
 */
package com.altalor.admin

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInAndSyncTest {
    /**
     * The file the app keeps its session in: backend_url, email, role, organization_domain and
     * token.
     */
    private fun AppHarness.prefs() = activity.getSharedPreferences("admin_prefs", Context.MODE_PRIVATE)

    private fun AppHarness.refresh() {
        // Waits until no sync is shown, so the tap does not land while one is still running.
        waitForNoText("Syncing")
        click("Refresh")
    }

    /** Calls the stand-in directly with the saved session token, as another admin's client would. */
    private fun AppHarness.call(method: String, path: String, body: String = "{}"): Int {
        val c = URL(backend.url + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        // doOutput makes every call send a body, "{}" by default, even for logout.
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer ${prefs().getString("token", null)}")
        c.outputStream.use { it.write(body.toByteArray()) }
        // Returns only the status code; the tests expect 200.
        return c.responseCode
    }

    private fun seedWith(key: String, value: Any) = baseSeed().put(key, value)

    @Test
    fun signInSavesTheSessionAndOpensTheMainScreen() {
        AppHarness().use { app ->
            app.launch()
            app.submitSignIn()
            // The seed holds two devices, which the cache check below also counts.
            app.waitForText("Synced 2 devices")
            val prefs = app.prefs()
            assertEquals(app.backend.url, prefs.getString("backend_url", null))
            assertEquals(ADMIN_EMAIL, prefs.getString("email", null))
            assertEquals("owner", prefs.getString("role", null))
            assertEquals("example.com", prefs.getString("organization_domain", null))
            // Only presence is checked, since the token's value comes from the backend.
            assertTrue(prefs.getString("token", null)!!.isNotBlank())
            assertFalse(app.screen().contains("Backend URL"))
        }
    }

    @Test
    fun savedSessionOpensTheMainScreenShowingCachedDevicesUntilTheServerListArrives() {
        AppHarness().use { app ->
            app.signedIn().waitForText("Synced 2 devices")
            // The stand-in answers nothing while the test holds its lock: the sync at start waits.
            synchronized(app.backend) {
                // relaunch starts again from the stored session, and the cached list must show
                // while the sync cannot finish.
                app.relaunch()
                app.waitForText("Cached")
                assertTrue(app.screen().contains("Front desk"))
                assertFalse(app.screen().contains("Backend URL"))
            }
            // Once the lock is released, the sync completes and the Cached marker goes.
            app.waitForText("Synced 2 devices")
            app.waitForNoText("Cached")
        }
    }

    @Test
    fun syncSetsTheListsRefreshPicksUpChangesAndARejectedTokenEndsTheSession() {
        AppHarness().use { app ->
            app.signedIn().waitForText("Synced 2 devices")
            assertTrue(app.screen().contains("Last sync "))
            // A session with the placeholder token "any" is enough for the cache to be found here.
            val session = AdminSession("any", ADMIN_EMAIL, "owner", "example.com")
            assertEquals(2, DeviceCache.load(app.activity, app.backend.url, session)!!.devices.size)
            // Adds a user outside the app; the Users tab keeps its old list until a refresh.
            assertEquals(200, app.call("POST", "/api/admin/tenant/users", """{"email":"zed@example.com","display_name":"Zed New"}"""))
            app.click("Users")
            assertTrue(app.screen().contains("ana@example.com"))
            assertFalse(app.screen().contains("Zed New"))
            app.refresh()
            app.waitForText("Zed New")
            // Logging out over the API ends the token, so the next refresh must drop the session
            // and show sign-in.
            assertEquals(200, app.call("POST", "/api/admin/auth/logout"))
            app.refresh()
            app.waitForText("Backend URL")
            assertNull(app.prefs().getString("token", null))
        }
    }

    @Test
    fun eachSectionIsReachableFromItsTab() {
        AppHarness().use { app ->
            app.signedIn().waitForText("Synced 2 devices")
            // Each tab is opened and one of its seeded rows awaited. Devices comes last, returning
            // to the list shown after sign-in.
            mapOf(
                "Gateways" to "EU gateway", "Users" to "ana@example.com", "Policies" to "Locked down",
                "Apps" to "com.example.scanner", "Admins" to "ops@example.com", "Enrollments" to "ENR-OLD-0001",
                "Devices" to "Front desk",
            ).forEach { (tab, text) ->
                app.click(tab)
                app.waitForText(text)
            }
        }
    }

    @Test
    fun logoutReturnsToSignInKeepingTheBackendUrl() {
        AppHarness().use { app ->
            app.signedIn()
            app.click("Logout")
            app.waitForText("Sign in")
            // The sign-in form comes back with the old backend URL, which also stays in prefs
            // while the token goes.
            assertTrue(app.screen().contains(app.backend.url))
            assertNull(app.prefs().getString("token", null))
            assertEquals(app.backend.url, app.prefs().getString("backend_url", null))
        }
    }

    @Test
    fun whatAHandlerLogsIsReportedByTheNextSyncAndCleared() {
        // Creating an enrollment fails, so its handler logs an error row.
        AppHarness(seedWith("fail_paths", JSONArray(listOf("POST /api/admin/enrollments")))).use { app ->
            app.signedIn().waitForText("Synced 2 devices")
            app.click("Enrollments")
            app.click("New enrollment")
            app.waitForText("Stand-in failure")
            // ErrorLogger keeps the logged row until a sync reports it.
            app.waitUntil("the logged row") { ErrorLogger.getPending(app.activity).isNotEmpty() }
            // syncErrors skips calls within its backoff after the previous one: refresh until it sends.
            app.waitUntil("the report", 60_000) {
                // Clicks only while nothing was reported and no sync runs, then checks again. The
                // 60-second limit covers the backoff.
                if (app.backend.reportedLogs.isEmpty() && !app.screen().contains("Syncing")) app.click("Refresh")
                app.backend.reportedLogs.isNotEmpty()
            }
            val logs = app.backend.reportedLogs.first().getJSONArray("logs")
            // The reported row carries a generic message, not the backend's error text.
            assertEquals("Operation failed", logs.getJSONObject(0).getString("error_message"))
            // Once reported, the pending rows are cleared.
            app.waitUntil("the rows to be cleared") { ErrorLogger.getPending(app.activity).isEmpty() }
        }
    }

    @Test
    fun codeRequiredShowsTheCodeFieldAndAWrongCodeTheBackendsTextAndTheVerifiedCodeSignsIn() {
        val seed = baseSeed()
        // The first seeded admin must now enter an emailed code after the password.
        seed.getJSONArray("admins").getJSONObject(0).put("code_required", true)
        AppHarness(seed).use { app ->
            app.launch()
            app.submitSignIn()
            app.waitForText("Enter the six-digit code sent to your email.")
            // Verify code is disabled while the code field is still empty.
            assertFalse(app.enabled("Verify code"))
            val code = app.backend.loginCodes.getValue(ADMIN_EMAIL)
            // Any six digits but the real code are wrong: 111111 when the real one is 000000, else
            // 000000.
            app.type("Login code", if (code == "000000") "111111" else "000000")
            app.click("Verify code")
            app.waitForText("Wrong or expired code.")
            app.type("Login code", code)
            app.click("Verify code")
            // Logout shows only on the main screen, so it marks a completed sign-in.
            app.waitForText("Logout")
            assertEquals(ADMIN_EMAIL, app.prefs().getString("email", null))
        }
    }

    @Test
    fun signupConfirmationAsksForThePasswordAgainAndTheBootstrapNoticeFollowsTheBackend() {
        // With no admins and signup open, the backend needs its first administrator.
        AppHarness(seedWith("admins", JSONArray()).put("signup_open", true)).use { app ->
            app.launch()
            // The notice depends on the backend's answer, so it is absent until a URL is entered.
            assertFalse(app.screen().contains("needs its first administrator"))
            app.type("Backend URL", app.backend.url)
            app.waitForText("This server needs its first administrator")
            app.type("Email", "first@owner.org")
            app.type("Password", "a-long-password")
            app.click("Sign in")
            // With no such account, the first Sign in asks for the password a second time.
            app.waitForText("Confirm the password to create an account.")
            app.type("Confirm password", "a-long-password")
            app.click("Sign in")
            app.waitForText("Check your email for the confirmation link.")
            // Once the account is requested, the notice goes and the sign-in form stays.
            app.waitForNoText("needs its first administrator")
            assertTrue(app.screen().contains("Backend URL"))
        }
    }

    @Test
    fun wrongPasswordShowsTheErrorAndTheButtonIsDisabledWhileBusy() {
        AppHarness().use { app ->
            app.launch()
            app.type("Backend URL", app.backend.url)
            app.type("Email", ADMIN_EMAIL)
            app.type("Password", "not-the-password")
            assertTrue(app.enabled("Sign in"))
            // The stand-in cannot answer while the test holds its lock.
            synchronized(app.backend) {
                app.click("Sign in")
                assertFalse(app.enabled("Sign in"))
            }
            app.waitForText("Wrong email or password.")
            // After the refusal, the button is enabled again and no token is stored.
            assertTrue(app.enabled("Sign in"))
            assertNull(app.prefs().getString("token", null))
        }
    }

    @Test
    fun aFailedListShowsInStatusLeavesTheOthersAndLogoutClearedTheOldList() {
        AppHarness().use { app ->
            app.signedIn().waitForText("Synced 2 devices")
            app.click("Enrollments")
            app.waitForText("ENR-OLD-0001")
            app.click("Logout")
            AppHarness(seedWith("fail_paths", JSONArray(listOf("GET /api/admin/enrollments")))).use { other ->
                app.type("Backend URL", other.backend.url)
                app.type("Email", ADMIN_EMAIL)
                app.type("Password", ADMIN_PASSWORD)
                app.click("Sign in")
                // The failed list is named in the status line with the backend's error.
                app.waitForText("Enrollments: Stand-in failure")
                assertTrue(app.screen().contains("Front desk"))
                app.click("Gateways")
                app.waitForText("EU gateway")
                app.click("Enrollments")
                // The empty-state text shows the list was cleared, not kept from the previous
                // session.
                app.waitForText("No enrollment tokens")
                assertFalse(app.screen().contains("ENR-OLD-0001"))
            }
        }
    }

    @Test
    fun gatewaysShowNameOrIdHeartbeatAndActiveConnections() {
        // Last seen 2 h 1 min ago, which must render as "2h ago".
        val seen = Instant.now().minusSeconds(2 * 3_600 + 60).toString()
        val gateways = JSONArray()
            .put(JSONObject().put("id", "gw-eu").put("display_name", "EU gateway").put("active_connections", 7).put("last_seen_at", seen))
            .put(JSONObject().put("id", "gw-us").put("display_name", " ").put("active_connections", 0))
        AppHarness(seedWith("gateways", gateways)).use { app ->
            app.signedIn().waitForText("Synced 2 devices")
            app.click("Gateways")
            app.waitForText("EU gateway")
            val lines = app.screen().lines()
            // Each gateway's id line and its connection count appear as separate screen lines.
            assertTrue(lines.containsAll(listOf("gw-eu \u00b7 heartbeat 2h ago", "7", "gw-us", "0")))
        }
    }

    @Test
    fun enrollmentsShowStatusAndDatesAndANewEnrollmentShows() {
        AppHarness().use { app ->
            app.signedIn().waitForText("Synced 2 devices")
            app.click("Enrollments")
            // The seeded token shows its status, its created time and "-" where the used time
            // goes.
            app.waitForText("used \u00b7 created 2026-12-01T09:00:00Z \u00b7 used -")
            app.click("New enrollment")
            // A new token is active with a created time, and the old one stays listed.
            app.waitForText("active \u00b7 created ")
            assertTrue(app.screen().contains("ENR-OLD-0001"))
        }
    }
}
