package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

/**
 * Matches the async block type, so an instance can go straight to async.
 */
class JoinRequestsDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend CoroutineScope.() -> Result<List<AdminJoinRequest>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<AdminJoinRequest>> =
        captureSync(JoinRequestsFetch(syncBackendUrl, currentSession))
}
