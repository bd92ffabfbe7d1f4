package com.altalor.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ApplicationItemContent(
    items: List<ManagedApplication>,
    index: Int,
    backendUrl: String,
    adminToken: String,
    policies: List<Policy>,
    onRefresh: suspend () -> Unit,
) {
    // Index must be within items. The row shares the backend, token, policies and refresh.
    val application = items[index]
    ApplicationRow(backendUrl, adminToken, application, policies, onRefresh)
}
