package com.altalor.admin

/** Fetches the tenant policies through syncDataCaptureSync, wrapping the outcome in a Result. */
suspend fun tenantPoliciesDeferred(syncBackendUrl: String, currentSession: AdminSession): Result<List<TenantPolicy>> =
    syncDataCaptureSync {
        // The token is read inside the block, each time the block runs.
        fetchTenantPolicies(syncBackendUrl, currentSession.token)
    }
