package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

suspend fun enrollmentRefresh(
    backendUrl: String,
    adminToken: String,
    onRefresh: suspend () -> Unit,
    context: Context,
    error: MutableState<String?>
) {
    // onRefresh runs only after enrollment creation succeeds. Failures are logged and shown, never
    // rethrown; a cancellation is passed on.
    try {
        createEnrollment(backendUrl, adminToken)
        onRefresh()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorLogger.log(context, "Operation failed", e)
        error.value = userFacingError(e)
    }
}
