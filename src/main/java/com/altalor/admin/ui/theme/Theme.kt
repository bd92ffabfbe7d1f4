/*
 * Gives every composable placed inside AppTheme one fixed dark Material 3 color scheme, whatever
 * the system setting, with no light or dynamic scheme.
 */
package com.altalor.admin.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Dark scheme whose background and surfaces match the #10161C system bars that MainActivity sets.
 */
private val AdminDarkColors = darkColorScheme(
    primary = Color(0xFF5AA9FF),
    onPrimary = Color(0xFF0B1A2B),
    secondary = Color(0xFF2FD47A),
    onSecondary = Color(0xFF062313),
    background = Color(0xFF10161C),
    onBackground = Color(0xFFE3E8EE),
    surface = Color(0xFF10161C),
    onSurface = Color(0xFFE3E8EE),
    surfaceVariant = Color(0xFF1B242D),
    onSurfaceVariant = Color(0xFFB9C3CE),
    outline = Color(0xFF8794A1),
    error = Color(0xFFFF6B6B),
    onError = Color(0xFF2B0B0B),
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only colors are passed, so typography and shapes keep MaterialTheme's defaults.
    MaterialTheme(colorScheme = AdminDarkColors, content = content)
}
