/*
 * Fetches the managed applications from the given backend URL using the session's token.
 */
package com.altalor.admin

internal suspend fun applicationsDeferredBody(
    syncBackendUrl: String,
    currentSession: AdminSession
): List<ManagedApplication> = fetchApplications(syncBackendUrl, currentSession.token)
