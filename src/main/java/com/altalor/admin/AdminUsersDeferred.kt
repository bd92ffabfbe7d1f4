/*
 * Passes the admin-user fetch to the caller's captureSync, which runs it and returns its outcome
 * as a Result.
 */
package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

internal suspend fun adminUsersDeferred(
    scope: CoroutineScope,
    syncBackendUrl: String,
    currentSession: AdminSession,
    captureSync: suspend (suspend () -> List<AdminUser>) -> Result<List<AdminUser>>
): Result<List<AdminUser>> =
    captureSync { adminUsersDeferredBody(syncBackendUrl, currentSession) }
