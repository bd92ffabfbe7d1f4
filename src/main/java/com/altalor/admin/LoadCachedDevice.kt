package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

// Loads the cached device snapshot for the current backend URL and session.
internal suspend fun loadCachedDevice(
    context: Context,
    currentSession: AdminSession,
    backendUrl: MutableState<String>,
): CachedDeviceSnapshot? = DeviceCache.load(
    context,
    backendUrl.value,
    currentSession,
)
