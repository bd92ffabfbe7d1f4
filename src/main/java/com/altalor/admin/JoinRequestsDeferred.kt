package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

/**
 * Takes the scope as a plain parameter, so async runs it as `async { deferred(this) }`.
 */
class JoinRequestsDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend (CoroutineScope) -> Result<List<AdminJoinRequest>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<AdminJoinRequest>> =
        captureSync(JoinRequestsFetch(syncBackendUrl, currentSession))
}
