package com.altalor.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Sign-in and signup form. backendUrl is the caller's state, so the typed URL outlives this screen;
 * onAuthenticated receives the session from a login or a verified code.
 */
@Composable
fun AuthScreen(
    backendUrl: MutableState<String>,
    onAuthenticated: (AdminSession) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val loginCode = remember { mutableStateOf("") }
    val pendingCodeEmail = remember { mutableStateOf("") }
    val signupConfirmationRequired = remember { mutableStateOf(false) }
    val confirmationMessage = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val needsBootstrap = remember { mutableStateOf(false) }

    val refreshStatus: () -> Unit = {
        scope.launch { checkNeedsBootstrap(this, backendUrl, needsBootstrap) }
    }
    // Asked again for every typed URL; a newer URL cancels the pending check.
    LaunchedEffect(backendUrl.value) {
        checkNeedsBootstrap(this, backendUrl, needsBootstrap)
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OutlinedTextField(
            value = backendUrl.value,
            onValueChange = { backendUrl.value = it.trim() },
            label = { Text("Backend URL") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth(),
        )
        if (needsBootstrap.value) {
            Text(
                text = "This server needs its first administrator: signing up creates it.",
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        if (signupConfirmationRequired.value) {
            OutlinedTextField(
                value = confirmPassword.value,
                onValueChange = { confirmPassword.value = it },
                label = { Text("Confirm password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Button(
            onClick = {
                busy.value = true
                error.value = ""
                scope.launch {
                    authScreenSubmit(
                        email.value.trim(),
                        password.value,
                        confirmPassword.value,
                        onAuthenticated,
                        refreshStatus,
                        context,
                        backendUrl,
                        signupConfirmationRequired,
                        pendingCodeEmail,
                        confirmPassword,
                        loginCode,
                        confirmationMessage,
                        error,
                        busy,
                    )
                }
            },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Sign in")
        }
        if (pendingCodeEmail.value.isNotEmpty()) {
            OutlinedTextField(
                value = loginCode.value,
                onValueChange = { loginCode.value = it.filter(Char::isDigit).take(6) },
                label = { Text("Login code") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = {
                    busy.value = true
                    error.value = ""
                    scope.launch {
                        authScreenLoginVerification(
                            pendingCodeEmail.value,
                            onAuthenticated,
                            context,
                            backendUrl,
                            loginCode,
                            error,
                            busy,
                        )
                    }
                },
                enabled = !busy.value && loginCode.value.length == 6,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Verify code")
            }
        }
        if (confirmationMessage.value.isNotEmpty()) {
            Text(text = confirmationMessage.value, style = MaterialTheme.typography.bodySmall)
        }
        if (error.value.isNotEmpty()) {
            Text(
                text = error.value,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
