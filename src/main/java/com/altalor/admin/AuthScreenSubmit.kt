/*
 * Submits the login or signup form through loginOrSignupAdmin and writes the outcome into the
 * screen's Compose state holders. A returned session goes straight to onAuthenticated. Otherwise
 * the result switches the form to a code-entry step or a password-confirmation step, or shows a
 * message and calls onRefreshStatus. Failures become a user-facing text in error, and busy is
 * reset to false on every path.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun authScreenSubmit(
    normalizedEmail: String,
    normalizedPassword: String,
    normalizedConfirmPassword: String,
    onAuthenticated: (AdminSession) -> Unit,
    onRefreshStatus: () -> Unit,
    context: Context,
    backendInput: MutableState<String>,
    signupConfirmationRequired: MutableState<Boolean>,
    pendingCodeEmail: MutableState<String>,
    confirmPassword: MutableState<String>,
    loginCode: MutableState<String>,
    confirmationMessage: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        // Trailing slashes are dropped so a base like "host/api//" becomes "host/api".
        val backend = backendInput.value.trimEnd('/')
        val result = loginOrSignupAdmin(
            backend,
            normalizedEmail,
            normalizedPassword,
            normalizedConfirmPassword.takeIf { signupConfirmationRequired.value }
        )
        // A session wins over every flag, and codeRequired is checked before
        // signupConfirmationRequired, so code entry wins if both are set.
        result.session?.let(onAuthenticated) ?: when {
            result.codeRequired -> {
                // Falls back to the typed email when the server returns none.
                pendingCodeEmail.value = result.email ?: normalizedEmail
                signupConfirmationRequired.value = false
                confirmPassword.value = ""
                loginCode.value = ""
                confirmationMessage.value = result.message ?: "Enter the six-digit code sent to your email."
            }
            result.signupConfirmationRequired -> {
                signupConfirmationRequired.value = true
                confirmPassword.value = ""
                confirmationMessage.value = result.message ?: "Confirm your password to create an administrator account."
            }
            else -> {
                confirmationMessage.value = result.message ?: "Check your email for the confirmation link."
                signupConfirmationRequired.value = false
                confirmPassword.value = ""
                onRefreshStatus()
            }
        }
    } catch (e: AdminAuthenticationException) {
        error.value = userFacingError(e)
    } catch (e: Exception) {
        // Only unexpected exceptions are logged; authentication failures are only shown.
        ErrorLogger.log(context, "Login/Signup failed", e)
        error.value = userFacingError(e)
    } finally {
        busy.value = false
    }
}
