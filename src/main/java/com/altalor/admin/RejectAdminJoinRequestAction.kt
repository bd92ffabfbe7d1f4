/*
 * Bundles everything needed to reject one join request into a no-argument function object, so a
 * click handler can call it without suspending.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RejectAdminJoinRequestAction(
    private val scope: CoroutineScope,
    private val backendUrl: String,
    private val adminToken: String,
    private val request: AdminJoinRequest,
    private val onRefresh: suspend () -> Unit,
    private val context: Context,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Returns at once, and each call launches a new coroutine, so repeated taps send repeated
        // rejections.
        scope.launch {
            rejectAdminJoinRequestAndRefresh(backendUrl, adminToken, request, error, onRefresh, context)
        }
    }
}
