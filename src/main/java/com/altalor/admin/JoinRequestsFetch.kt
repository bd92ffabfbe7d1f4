/*
 * Packages the join-requests fetch as a no-argument suspend function that JoinRequestsDeferred
 * hands to captureSync.
 */
package com.altalor.admin

class JoinRequestsFetch(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend () -> List<AdminJoinRequest> {
    override suspend fun invoke(): List<AdminJoinRequest> =
        fetchAdminJoinRequests(syncBackendUrl, currentSession.token)
}
