package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/**
 * Takes the scope as a plain parameter, so async runs it as `async { deferred(this) }`.
 */
class DevicesDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend (CoroutineScope) -> Result<JSONObject> {
    override suspend fun invoke(scope: CoroutineScope): Result<JSONObject> =
        captureSync(DevicesFetch(syncBackendUrl, currentSession))
}
