package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Body of `AuthScreen`'s login-code verify handler: verifies the code against
 * the backend and reports the session or a user-facing error.
 */
internal suspend fun authScreenLoginVerification(
    codeEmail: String,
    onAuthenticated: (AdminSession) -> Unit,
    context: Context,
    backendInput: MutableState<String>,
    loginCode: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        // Trailing slashes are dropped, so "host//" becomes "host".
        val backend = backendInput.value.trimEnd('/')
        val session = verifyAdminLoginCode(
            backend,
            codeEmail,
            loginCode.value,
        )
        onAuthenticated(session)
    } catch (exception: AdminAuthenticationException) {
        // Authentication failures are shown without being logged, unlike the general case below.
        error.value = userFacingError(exception)
    } catch (exception: Exception) {
        ErrorLogger.log(context, "Login code verification failed", exception)
        error.value = userFacingError(exception)
    } finally {
        // Clears busy after success and after every caught failure.
        busy.value = false
    }
}
