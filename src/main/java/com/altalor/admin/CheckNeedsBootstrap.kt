package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

internal suspend fun checkNeedsBootstrap(
    scope: CoroutineScope,
    backendUrlDelegate: androidx.compose.runtime.MutableState<String>,
    needsBootstrapDelegate: androidx.compose.runtime.MutableState<Boolean>,
) {
    val backendUrl = backendUrlDelegate.value
    // Any failure, such as an unreachable server, counts as not needing bootstrap.
    val needs = runCatching {
        fetchBootstrapStatus(backendUrl)
    }.getOrDefault(false)
    needsBootstrapDelegate.value = needs
}
