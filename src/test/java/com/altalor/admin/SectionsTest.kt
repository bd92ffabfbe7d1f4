/*
 * Drives the Users, Policies, Apps and Admins tabs of a signed-in app through create, edit, assign
 * and delete steps, checking the exact texts the screen shows after each one. A seed's fail_paths
 * entries, written as "METHOD path", make those requests fail, so the error paths show on screen.
 * Steps inside a test depend on earlier ones: rows created first are the ones later found by
 * position. The private AppHarness extensions match whole node texts, tap the first or last
 * clickable match, or tap the unlabelled control left of a label. installNotesApp registers a
 * package on the phone for the upload flows.
 */
package com.altalor.admin

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.activity.compose.screenNodes
import androidx.activity.compose.tapAt
import androidx.activity.compose.text
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import java.io.File
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Users, Policies, Apps and Admins tabs against the stand-in; a tall screen keeps every row composed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class SectionsTest {
    /**
     * Bo is created with the Office policy, then the seeded Ana is edited, refused a short
     * password and given a valid one, and put on Office too. Finally Bo is deleted through the
     * confirmation.
     */
    @Test
    fun tenantUsersAreCreatedEditedGivenAPolicyAndDeleted() {
        AppHarness().use { app ->
            app.signedIn()
            app.click("Users")
            app.type("Email", "bo@example.com")
            app.type("Display name", "Bo Berg")
            app.type("Password", "bo-secret-123")
            // toggle matches whole texts, so user rows reading "Policy: Office" never count as the
            // "Office" label.
            app.toggle("Office")
            app.click("Create user")
            app.waitForNode("Bo Berg")
            // count compares whole node texts, so exactly one user row carries the Office policy
            // at this point.
            assertEquals(1, app.count("Policy: Office"))

            app.click("Edit") // Ana's row comes first
            app.type("ana@example.com", "ana.lima@example.com")
            app.type("Ana Lima", "Ana Souza")
            app.click("Save profile")
            app.waitForNode("User data updated")
            app.waitForNode("Ana Souza")
            app.waitForNode("ana.lima@example.com")

            // Five characters fail the app's 10-character minimum. The valid password that follows
            // must also clear the error text.
            app.type("New password", "short")
            app.click("Change password")
            app.waitForNode("Password must be at least 10 characters.")
            app.type("New password", "ana-secret-123")
            app.click("Change password")
            app.waitForNode("Password updated")
            assertFalse(app.shows("Password must be at least 10 characters."))

            // A negative index counts from the end: with n exact "Office" labels, toggle uses
            // labels[n - 1].
            app.toggle("Office", -1)
            app.click("Assign policy")
            // Two rows then read "Policy: Office", Bo's and Ana's.
            app.waitUntil("Ana on Office") { app.count("Policy: Office") == 2 }

            // The last clickable Delete belongs to Bo, as the confirmation text awaited next
            // shows.
            app.press("Delete", last = true)
            app.waitForNode("Delete bo@example.com?")
            app.click("Confirm delete")
            app.waitForNoText("bo@example.com")
            assertTrue(app.shows("Ana Souza"))
        }
    }

    @Test
    fun aFailedDeleteKeepsItsConfirmationOpen() {
        AppHarness(baseSeed().put("fail_paths", JSONArray(listOf("DELETE /api/admin/tenant/users/u1")))).use { app ->
            app.signedIn()
            app.click("Users")
            app.click("Delete")
            app.click("Confirm delete")
            app.waitForNode("Stand-in failure")
            // All three must hold at once: the question, its button and the row that was not
            // deleted.
            assertTrue(app.shows("Delete ana@example.com?") && app.shows("Confirm delete") && app.shows("ana@example.com"))
            app.click("Cancel")
            app.waitForNoText("Delete ana@example.com?")
        }
    }

    /**
     * Creates Field staff, edits the seeded Kiosk and checks the saved copy on the server, then
     * deletes Field staff.
     */
    @Test
    fun policiesAreCreatedEditedSavedAndDeleted() {
        AppHarness().use { app ->
            app.signedIn()
            app.click("Policies")
            app.type("Name", "Field staff")
            app.type("Description", "Outdoor phones")
            app.click("Create policy")
            app.waitForNode("Field staff")
            assertTrue(app.shows("Outdoor phones"))

            app.click("Edit") // Kiosk
            // As with users, the edit fields are found by their current name and description.
            app.type("Kiosk", "Kiosk Plus")
            app.type("Locked down", "Locked tight")
            // After saving, the server copy must have camera_disabled false and allowed_apps
            // holding only the mail package.
            app.toggle("camera_disabled")
            app.toggle("Mail (com.example.mail, device)")
            app.click("Save policy")
            app.waitForNode("Policy update queued")
            app.waitForNode("Kiosk Plus")
            // Reads the saved policy straight from the backend with a token from signInOverApi, so
            // the check does not rest on what the screen shows.
            val kiosk = runBlocking { fetchTenantPolicies(app.backend.url, signInOverApi(app.backend.url)) }.first { it.id == "p1" }
            assertEquals("Locked tight", kiosk.description)
            assertFalse(kiosk.settings.getBoolean("camera_disabled"))
            // Comparing the JSON string checks that the array holds exactly one entry.
            assertEquals("[\"com.example.mail\"]", kiosk.settings.getJSONArray("allowed_apps").toString())

            // The last Delete is Field staff's, the newest policy, as the dialog text confirms.
            app.press("Delete", last = true)
            app.waitForNode("Delete policy Field staff?")
            app.click("Confirm delete")
            // waitForNode can only wait for a text to appear, so waitUntil polls shows until the
            // name is gone.
            app.waitUntil("Field staff to go") { !app.shows("Field staff") }
            assertTrue(app.shows("Office"))
        }
    }

    @Test
    fun applicationsAreListedAssignedUploadedFromThePhoneAndDeleted() {
        AppHarness().use { app ->
            app.signedIn()
            app.click("Apps")
            app.waitForNode("com.example.scanner")
            // Exact texts: version name, version code in parentheses and size, then the assigned
            // policy names.
            assertTrue(app.shows("Scanner") && app.shows("Version 1.2 (3), 2.0 KB") && app.shows("Policies: Kiosk"))

            app.click("Assign policies")
            app.toggle("Office")
            app.click("Save policies")
            // The list then names both policies, comma-separated, in this order.
            app.waitForNode("Policies: Kiosk, Office")

            // The package must be registered before the picker opens so it can list
            // com.example.notes.
            app.installNotesApp()
            app.click("Upload from this phone")
            app.click("com.example.notes")
            app.toggle("Office")
            // The upload runs within one drawing of the screen, so every value its texts take is recorded.
            val written = Collections.synchronizedList(mutableListOf<Any?>())
            // Each write to a state object in the global snapshot calls this. Non-State objects
            // add null, which filterIsInstance later drops. The list is synchronized because these
            // calls may come from more than one thread.
            val observer = Snapshot.registerGlobalWriteObserver { written += (it as? State<*>)?.value }
            try {
                app.press("Upload")
                app.waitForNode("Uploaded com.example.notes")
            } finally {
                // Disposed in finally so the observer does not outlive the test when the wait
                // fails.
                observer.dispose()
            }
            // distinct keeps each text's first appearance in order. dropLast(1) removes the final
            // match, such as the "Uploaded com.example.notes" message, which also starts with
            // "Upload".
            val texts = written.filterIsInstance<String>()
            assertEquals(
                listOf("Preparing app archive...", "Uploading com.example.notes-2.0.zip", "Upload sent. Processing on server..."),
                texts.filter { it.startsWith("Prep") || it.startsWith("Upload") }.distinct().dropLast(1),
            )
            // The progress text must pass through a "0 B of ..." value and some "... sent" value.
            // The 0f and 1f checks show a fraction written at both ends.
            assertTrue(texts.toString(), texts.any { it.startsWith("0 B of ") } && texts.any { it.endsWith(" sent") })
            assertTrue(written.toString(), 0f in written && 1f in written)
            // The new app was uploaded with only Office ticked, so its row lists Office.
            app.waitForNode("Policies: Office")
            // Only the prefix is checked, so the size text after the comma may vary.
            assertTrue(app.activity.screenNodes().any { it.text.startsWith("Version 2.0 (1), ") })
            // After the upload, the picker with its search field and every progress text must be
            // gone.
            assertFalse(app.shows("Search apps") || app.screen().contains(" sent"))

            // The first clickable Delete is Scanner's, as the dialog question checks.
            app.press("Delete")
            app.waitForNode("Delete Scanner?")
            app.toggle("Uninstall on devices")
            app.click("Confirm delete")
            app.waitUntil("Scanner to go") { !app.shows("com.example.scanner") }
            assertTrue(app.shows("com.example.notes"))
        }
    }

    @Test
    fun aFailedUploadShowsItsErrorAndAddsNothing() {
        // Only the upload request fails here; listing and picking still work.
        AppHarness(baseSeed().put("fail_paths", JSONArray(listOf("POST /api/admin/applications/upload")))).use { app ->
            app.signedIn()
            app.click("Apps")
            app.installNotesApp()
            app.click("Upload from this phone")
            app.click("com.example.notes")
            app.press("Upload")
            app.waitForNode("Export/upload failed: Stand-in failure")
            // No progress text, neither "of" nor "sent", may remain after the failure.
            assertFalse(app.screen().contains(" sent") || app.screen().contains(" of "))
            // The Upload button stays, and no success message appears.
            assertTrue(app.shows("Upload") && !app.shows("Uploaded com.example.notes"))
            app.click("Refresh")
            app.waitForNode("com.example.scanner")
            // After Refresh exactly one app row lists policies, Scanner's, so the failed upload
            // added nothing.
            assertEquals(1, app.activity.screenNodes().count { it.text.startsWith("Policies: ") })
        }
    }

    /**
     * Changes the seeded ops admin's role and active state, deletes it, then creates a new admin
     * from the form.
     */
    @Test
    fun adminsChangeRoleActiveStateAreDeletedAndCreated() {
        AppHarness().use { app ->
            app.signedIn()
            app.click("Admins")
            app.waitForNode("ops@example.com")
            // The own row puts "(you)" on the line after the admin's email, and only one node
            // reads it.
            assertTrue(app.screen().contains("$ADMIN_EMAIL\n(you)"))
            assertEquals(1, app.count("(you)"))

            app.toggle("viewer", 2) // create form, own row, ops row
            // The ops row's role becomes viewer while it stays active.
            app.waitForNode("viewer, active")
            // last picks the final Deactivate, the ops row's, as the status text then reports.
            app.press("Deactivate", last = true)
            app.waitForNode("viewer, inactive")
            // With ops inactive, the first Activate is taken.
            app.press("Activate")
            app.waitForNode("viewer, active")
            app.press("Delete", last = true)
            app.waitForNode("Delete admin ops@example.com?")
            app.click("Confirm delete")
            app.waitUntil("ops to go") { !app.shows("ops@example.com") }

            app.type("Email", "kim@example.com")
            app.type("Password", "long-enough-1")
            app.click("Create admin")
            // The success message names the operator role and the email sent to the new admin.
            app.waitForNode("Admin created: kim@example.com (operator). Email sent with app link and credentials.")
            app.waitForNode("kim@example.com")
        }
    }

    @Test
    fun createAdminChecksTheEmailAndPasswordLengthBeforeSending() {
        // Any request would answer "Stand-in failure", so the messages below come from the app's own checks.
        AppHarness(baseSeed().put("fail_paths", JSONArray(listOf("POST /api/admin/admins")))).use { app ->
            app.signedIn()
            app.click("Admins")
            app.type("Email", "not-an-email")
            app.type("Password", "long-enough-1")
            app.click("Create admin")
            // The email check runs first; the password here is long enough.
            app.waitForNode("Enter a valid email address.")
            app.type("Email", "kim@example.com")
            // Nine digits, one short of the minimum. The ten-digit password tried next passes.
            app.type("Password", "123456789")
            app.click("Create admin")
            app.waitForNode("Password must be at least 10 characters.")
            // The email error must be replaced, not shown alongside the password error.
            assertFalse(app.shows("Enter a valid email address."))
            app.type("Password", "1234567890")
            app.click("Create admin")
            // Only a request that reaches the backend can give this failure, so ten characters
            // pass the app's checks.
            app.waitForNode("Stand-in failure")
        }
    }

    @Test
    fun joinRequestsAreApprovedAndRejectedAndTheOwnPasswordChanges() {
        val late = JSONObject().put("id", "j2").put("email", "late@example.com").put("status", "pending")
        AppHarness(baseSeed().apply { getJSONArray("join_requests").put(late) }).use { app ->
            app.signedIn()
            app.click("Admins")
            app.click("Approve") // new@example.com
            app.waitForNode("approved")
            app.waitUntil("the new admin row") { app.count("new@example.com") == 2 }
            app.click("Reject")
            app.waitForNode("rejected")
            // No pending request remains, so no Approve button shows.
            assertFalse(app.shows("Approve"))

            // A wrong current password must be refused first. Only that field is retyped for the
            // second try.
            app.type("Current password", "wrong-password")
            app.type("New password", "brand-new-pass")
            app.type("Confirm new password", "brand-new-pass")
            app.click("Change my password")
            app.waitForNode("Current password is wrong.")
            app.type("Current password", ADMIN_PASSWORD)
            app.click("Change my password")
            app.waitForNode("Password changed")
            assertFalse(app.shows("Current password is wrong."))
            // Signing in over the API with the new password shows the server stored it.
            signInOverApi(app.backend.url, "brand-new-pass")
        }
    }

    /**
     * Whole-text equality, unlike findNode, which matches substrings.
     */
    private fun AppHarness.shows(text: String) = activity.screenNodes().any { it.text == text }

    /**
     * Counts over the whole semantics tree, not just what is on screen.
     */
    private fun AppHarness.count(text: String) = activity.screenNodes().count { it.text == text }

    /**
     * Polls until some node's text equals text; the description names the awaited node.
     */
    private fun AppHarness.waitForNode(text: String) = waitUntil("a node \"$text\"") { shows(text) }

    /** Taps the first (or last) clickable node whose text is exactly text. */
    private fun AppHarness.press(text: String, last: Boolean = false) {
        // Waiting first keeps a node still being composed from being missed.
        waitForNode(text)
        // Only nodes with an OnClick action count, so plain labels with the same text are skipped.
        val nodes = activity.screenNodes().filter { it.text == text && SemanticsActions.OnClick in it.config }
        // A real press and release at the centre of the node's bounds, not a direct call of its
        // action.
        activity.tapAt((if (last) nodes.last() else nodes.first()).boundsInRoot.center)
    }

    /** Taps the radio button, checkbox or switch left of the index-th text (from the end when negative) that reads label. */
    private fun AppHarness.toggle(label: String, index: Int = 0) {
        waitForNode(label)
        val nodes = activity.screenNodes()
        val labels = nodes.filter { it.text == label }
        // With three matching labels, index -1 gives labels[2].
        val box = labels[if (index < 0) labels.size + index else index].boundsInRoot
        // Candidates are clickable nodes with no text of their own, such as a checkbox or radio
        // button.
        val control = nodes.filter { SemanticsActions.OnClick in it.config && it.text.isEmpty() }
            .map { it.boundsInRoot }
            .filter { it.right <= box.left + 1 && it.center.y in box.top..box.bottom }
            .maxBy { it.right }
        activity.tapAt(control.center)
        settle()
    }

    private fun AppHarness.installNotesApp() {
        // Writes 6000 generated bytes to a temp file that serves as the package's source archive;
        // deleteOnExit removes it when the JVM ends.
        val apk = File.createTempFile("notes", ".apk").apply { writeBytes(ByteArray(6000) { (it * 7).toByte() }); deleteOnExit() }
        // Robolectric's shadow package manager registers the package with version name 2.0. flags
        // = 0 leaves FLAG_SYSTEM unset.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            versionName = "2.0"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; sourceDir = apk.path; flags = 0 }
        })
    }
}
