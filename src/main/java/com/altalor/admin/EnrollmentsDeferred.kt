package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

/**
 * Takes the scope as a plain parameter, so async runs it as `async { deferred(this) }`.
 */
class EnrollmentsDeferred(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend (CoroutineScope) -> Result<List<Enrollment>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<Enrollment>> =
        captureSync(EnrollmentsFetch(syncBackendUrl, currentSession))
}
