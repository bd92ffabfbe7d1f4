/*
 * Passes the managed-application fetch to the caller's captureSync, which runs the suspending body
 * and returns its outcome wrapped in a Result.
 */
package com.altalor.admin

import kotlinx.coroutines.CoroutineScope

internal suspend fun applicationsDeferred(
    scope: CoroutineScope,
    syncBackendUrl: String,
    currentSession: AdminSession,
    captureSync: suspend (suspend () -> List<ManagedApplication>) -> Result<List<ManagedApplication>>
): Result<List<ManagedApplication>> =
    captureSync { applicationsDeferredBody(syncBackendUrl, currentSession) }
