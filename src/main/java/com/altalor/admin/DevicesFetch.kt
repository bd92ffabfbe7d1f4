/*
 * Packages the devices fetch as a no-argument suspend function that DevicesDeferred hands to
 * captureSync.
 */
package com.altalor.admin

import org.json.JSONObject

class DevicesFetch(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend () -> JSONObject {
    override suspend fun invoke(): JSONObject =
        fetchDevicesJson(syncBackendUrl, currentSession.token)
}
