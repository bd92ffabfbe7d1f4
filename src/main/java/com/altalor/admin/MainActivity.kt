/*
 * The single activity keeps the screen awake and paints both system bars the same dark color with
 * light icons. It then installs the crash handler from ErrorLogger and hands the window to the
 * Compose tree, which passes the Scaffold padding into MainContent.
 */
package com.altalor.admin

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Scaffold
import com.altalor.admin.ui.theme.AppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen stays on only while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.statusBarColor = Color.parseColor("#10161C")
        window.navigationBarColor = Color.parseColor("#10161C")
        // Light icons on the dark system bars
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        // Each flag is cleared with and-inv, which leaves every other visibility bit unchanged.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        ErrorLogger.setupUncaughtExceptionHandler(this)
        setContent {
            AppTheme {
                Scaffold { padding ->
                    MainContent(padding)
                }
            }
        }
    }
}
