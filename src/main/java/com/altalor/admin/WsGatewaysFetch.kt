/*
 * Packages the Ws-gateways fetch as a no-argument suspend function that WsGatewaysDeferred hands
 * to captureSync.
 */
package com.altalor.admin

class WsGatewaysFetch(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend () -> List<AdminWsGateway> {
    override suspend fun invoke(): List<AdminWsGateway> =
        fetchWsGateways(syncBackendUrl, currentSession.token)
}
