/*
 * Asks the backend at the current URL whether bootstrap is needed, and stores false when the
 * request throws.
 */
package com.altalor.admin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun checkNeedsBootstrap(
    scope: CoroutineScope,
    backendUrl: MutableState<String>,
    needsBootstrap: MutableState<Boolean>,
) {
    needsBootstrap.value = runCatching {
        fetchBootstrapStatus(backendUrl.value)
    }.getOrDefault(false)
}
