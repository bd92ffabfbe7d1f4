/*
 * Fetches the admin users from the given backend URL, authenticated with the session's token.
 */
package com.altalor.admin

internal suspend fun adminUsersDeferredBody(
    syncBackendUrl: String,
    currentSession: AdminSession
): List<AdminUser> = fetchAdminUsers(syncBackendUrl, currentSession.token)
