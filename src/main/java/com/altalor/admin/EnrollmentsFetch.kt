/*
 * Packages the enrollments fetch as a no-argument suspend function that EnrollmentsDeferred hands
 * to captureSync.
 */
package com.altalor.admin

class EnrollmentsFetch(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend () -> List<Enrollment> {
    override suspend fun invoke(): List<Enrollment> =
        fetchEnrollments(syncBackendUrl, currentSession.token)
}
