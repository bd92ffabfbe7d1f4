package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

/**
 * Takes the scope as a plain parameter, so async runs it as `async { deferred(this) }`.
 */
class WsGatewaysDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend (CoroutineScope) -> Result<List<AdminWsGateway>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<AdminWsGateway>> =
        captureSync(WsGatewaysFetch(syncBackendUrl, currentSession))
}
