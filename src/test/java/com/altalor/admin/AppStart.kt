package com.altalor.admin

import androidx.activity.compose.screenPng
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (`mvn -q test -Dtest=AppStart`): starts the backend stand-in from
 * stubs/backend/demo-seed.json on a free localhost port, brings MainActivity up, types the stand-in's
 * URL into the sign-in screen and writes that screen to target/screen.png. Not a test: surefire's
 * default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppHarness(seedFromFile("stubs/backend/demo-seed.json")).use { app ->
            app.launch()
            app.type("Backend URL", app.backend.url)
            app.waitForText("Sign in")
            val png = File("target/screen.png").apply { parentFile.mkdirs() }
            png.writeBytes(app.activity.screenPng())
            println("Backend stand-in at ${app.backend.url}; screen written to ${png.absolutePath}")
        }
    }

    private fun seedFromFile(path: String) = JSONObject(File(path).readText())
}
