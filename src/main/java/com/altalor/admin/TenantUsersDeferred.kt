package com.altalor.admin

/** Fetches the tenant users through syncDataCaptureSync, wrapping the outcome in a Result. */
suspend fun tenantUsersDeferred(syncBackendUrl: String, currentSession: AdminSession): Result<List<TenantUser>> =
    syncDataCaptureSync {
        // The token is read inside the block, each time the block runs.
        fetchTenantUsers(syncBackendUrl, currentSession.token)
    }
