/*
 * Renders one tenant policy as a PolicyRow, taking it from items by index and passing through the
 * backend credentials, applications, devices and refresh callback.
 */
package com.altalor.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.TenantPolicyItem(
    items: List<TenantPolicy>, index: Int,
    backendUrl: String, adminToken: String,
    applications: List<ManagedApplication>,
    devices: List<Device>, onRefresh: suspend () -> Unit,
) {
    val policy = items[index]
    PolicyRow(backendUrl, adminToken, policy, applications, devices, onRefresh)
}
