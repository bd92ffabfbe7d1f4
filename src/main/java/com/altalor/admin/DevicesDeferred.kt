package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/**
 * Matches the async block type, so an instance can go straight to async.
 */
class DevicesDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend CoroutineScope.() -> Result<JSONObject> {
    override suspend fun invoke(scope: CoroutineScope): Result<JSONObject> =
        captureSync(DevicesFetch(syncBackendUrl, currentSession))
}
