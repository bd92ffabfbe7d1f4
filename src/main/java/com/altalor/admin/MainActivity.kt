package com.altalor.admin

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This flag keeps the screen on only while this window is showing.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.statusBarColor = Color.parseColor("#10161C")
        window.navigationBarColor = Color.parseColor("#10161C")
        // Light icons on the dark system bars
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        // Installed before setContent so crashes during the first composition also reach the
        // handler.
        ErrorLogger.setupUncaughtExceptionHandler(this)
        setContent {
        
        com.altalor.admin.ui.theme.AppTheme {

        androidx.compose.material3.Scaffold { padding ->

        
        MainContent(padding)

        
        }
        
        }
        
        }
    }
}
