/*
 * Launches the app through AppHarness and checks its first screen: the sign-in form with a Backend
 * URL field, the same dark colour on both system bars, and the keep-screen-on window flag.
 */
package com.altalor.admin

import android.graphics.Color
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTheSignInScreenUnderDarkBars() {
        AppHarness().use { app ->
            app.launch()
            app.waitForText("Sign in")
            assertTrue(app.screen().contains("Backend URL"))
            val window = app.activity.window
            assertEquals(Color.parseColor("#10161C"), window.statusBarColor)
            assertEquals(Color.parseColor("#10161C"), window.navigationBarColor)
            // The mask isolates that one bit, so other window flags set alongside it do not affect
            // the check.
            assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        }
    }
}
