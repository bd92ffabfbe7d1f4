/*
 * Wraps a fixed list of tenant users so a lazy list can render each index as a TenantUserRow with
 * shared credentials and policies.
 */
package com.altalor.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TenantUsersItem(
    private val items: List<TenantUser>,
    private val backendUrl: String,
    private val adminToken: String,
    private val policies: List<TenantPolicy>,
    private val onRefresh: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws if index lies outside the list's range.
        TenantUserRow(
            backendUrl = backendUrl,
            adminToken = adminToken,
            user = items[index],
            policies = policies,
            onChanged = onRefresh,
        )
    }
}
