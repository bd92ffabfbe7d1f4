package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

/**
 * Matches the async block type, so an instance can go straight to async.
 */
class EnrollmentsDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend CoroutineScope.() -> Result<List<Enrollment>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<Enrollment>> =
        captureSync(EnrollmentsFetch(syncBackendUrl, currentSession))
}
