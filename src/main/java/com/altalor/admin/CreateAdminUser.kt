/*
 * Checks the new-admin form held in Compose state, creates the admin on the backend, then clears
 * the form and reloads. success keeps a message only when both creation and refresh succeed, and
 * every other path clears it.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun createAdminUserAndRefresh(
    backendUrl: String,
    adminToken: String,
    email: MutableState<String>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    password: MutableState<String>,
    addingAdmin: MutableState<Boolean>,
    selectedRole: MutableState<String>,
    onRefresh: suspend () -> Unit,
    context: Context
) {
    // Both checks return before addingAdmin is raised, so invalid input never shows the busy
    // state.
    if (!isValidEmailInput(email.value)) {
        error.value = "Enter a valid email address."
        success.value = null
        return
    }
    if (password.value.length < 10) {
        error.value = "Password must be at least 10 characters."
        success.value = null
        return
    }
    addingAdmin.value = true
    try {
        // These are read before the call, so the success message names what was sent even after
        // the fields are cleared.
        val emailTrim = email.value.trim()
        val roleChosen = selectedRole.value
        createAdminUser(backendUrl, adminToken, emailTrim, password.value, roleChosen)
        email.value = ""
        password.value = ""
        selectedRole.value = "operator"
        error.value = null
        success.value = "Admin created: $emailTrim ($roleChosen). Email sent with app link and credentials."
        onRefresh()
    } catch (e: Exception) {
        ErrorLogger.log(context, "Operation failed", e)
        error.value = userFacingError(e)
        success.value = null
    } finally {
        // The busy flag is cleared whether the call succeeds, fails or the coroutine is cancelled.
        addingAdmin.value = false
    }
}
