package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

/**
 * Matches the async block type, so an instance can go straight to async.
 */
class WsGatewaysDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend CoroutineScope.() -> Result<List<AdminWsGateway>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<AdminWsGateway>> =
        captureSync(WsGatewaysFetch(syncBackendUrl, currentSession))
}
