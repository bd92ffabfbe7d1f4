/*
 * Wraps the tenant-policies fetch as a no-argument suspend function that reads the session token
 * on each call.
 */
package com.altalor.admin

class TenantPoliciesFetch(
    private val syncBackendUrl: String,
    private val currentSession: AdminSession,
) : suspend () -> List<TenantPolicy> {
    override suspend fun invoke(): List<TenantPolicy> =
        fetchTenantPolicies(syncBackendUrl, currentSession.token)
}
