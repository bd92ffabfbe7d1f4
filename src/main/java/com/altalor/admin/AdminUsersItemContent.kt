/*
 * Builds the per-index item lambda for a lazy list of admin users, drawing each user as an
 * AdminUserRow with the current session's email.
 */
package com.altalor.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

fun AdminUsersItemContent(
    items: List<AdminUser>,
    backendUrl: String,
    adminToken: String,
    currentSession: AdminSession,
    onRefresh: suspend () -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val user = items[index]
    AdminUserRow(
        backendUrl = backendUrl,
        adminToken = adminToken,
        currentAdminEmail = currentSession.email,
        user = user,
        onRefresh = remember(onRefresh) { suspend { onRefresh() } },
    )
}
