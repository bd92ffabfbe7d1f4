/*
 * Manages a tenant's users from the admin screen. TenantUsersSection keeps the create-form state
 * and puts the form and the user rows into one lazy list. Rows are built through TenantUsersItem,
 * which receives a refresh callback launched in the section's own scope. Each TenantUserRow keeps
 * its own editing state, seeded from the user and reset when the matching field changes after a
 * refresh. Every action launches a suspend helper with the state holders it updates.
 * PolicyRadioList, LabeledField and DeleteConfirmRow are shared inputs: the form and rows draw on
 * PolicyRadioList and LabeledField, and the rows on DeleteConfirmRow.
 */
package com.altalor.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Tenant users: a create form, then one row per user. The section scrolls by itself, so it needs a
 * parent of bounded height.
 */
@Composable
fun TenantUsersSection(
    backendUrl: String,
    adminToken: String,
    users: List<TenantUser>,
    policies: List<TenantPolicy>,
    onRefresh: suspend () -> Unit,
) {
    val context = LocalContext.current
    // Lives as long as the section; it runs create requests and row refreshes.
    val scope = rememberCoroutineScope()
    val userEmail = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // An empty string means no policy; it matches the "No policy" row that PolicyRadioList adds.
    val policyId = remember { mutableStateOf("") }
    // Set by createTenantUserFromForm; shown under the button until changed there.
    val error = remember { mutableStateOf<String?>(null) }
    // Rows refresh in this scope, so a row removed by the refresh does not cancel it.
    val userItem = TenantUsersItem(users, backendUrl, adminToken, policies) { scope.launch { onRefresh() } }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The form is the first lazy item, so it scrolls away with the rows instead of staying
        // pinned.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                LabeledField("Email", userEmail.value) { userEmail.value = it }
                LabeledField("Display name", displayName.value) { displayName.value = it }
                LabeledField("Password", password.value, secret = true) { password.value = it }
                PolicyRadioList(policies, policyId.value, noneLabel = "No policy") { policyId.value = it }
                // Each tap launches its own create call; the button has no disabled state.
                Button(onClick = {
                    scope.launch {
                        createTenantUserFromForm(
                            backendUrl, adminToken, onRefresh, context,
                            userEmail, displayName, password, policyId, error
                        )
                    }
                }) { Text("Create user") }
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
        // Keys come from user ids, so each row's remembered state follows its user when the list
        // reorders or shrinks.
        items(
            count = users.size,
            key = TenantUsersSectionKeyLookup({ it.id }, users),
            contentType = TenantUsersSectionContentTypeLookup(TenantUsersSectionNoContentType, users),
        ) { index -> userItem(this, index) }
    }
}

/** One tenant user: profile, password and policy editing, and delete after a confirmation. */
@Composable
fun TenantUserRow(
    backendUrl: String,
    adminToken: String,
    user: TenantUser,
    policies: List<TenantPolicy>,
    onChanged: (String) -> Unit,
) {
    val context = LocalContext.current
    // Row scope for delete, save, password and policy actions.
    val scope = rememberCoroutineScope()
    // Wraps onChanged as a suspend function to match the helpers; the section launches the real
    // refresh in its own scope.
    val onRefresh: suspend () -> Unit = { onChanged(user.id) }
    // Not keyed, so a row that is open stays open after a refresh.
    val expanded = remember { mutableStateOf(false) }
    // Keyed on the server value. A refresh that changes the email resets the field and drops
    // unsaved typing; an unchanged email keeps the edits.
    val editEmail = remember(user.email) { mutableStateOf(user.email) }
    val editDisplayName = remember(user.displayName) { mutableStateOf(user.displayName) }
    val savingProfile = remember { mutableStateOf(false) }
    // Not keyed on the user; only changeTenantUserPassword receives it.
    val newPassword = remember { mutableStateOf("") }
    // A null policy becomes "", which matches no row in the row list because noneLabel is null
    // there.
    val selectedPolicyId = remember(user.policyId) { mutableStateOf(user.policyId.orEmpty()) }
    // Success text set by the profile and password helpers; error is the matching failure text.
    val status = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // True while a delete runs; it disables the Delete button and the confirm buttons.
    val deleting = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (user.displayName.isNotBlank()) Text(user.displayName, fontWeight = FontWeight.Bold)
            Text(user.email)
            Text("Policy: ${user.policyName ?: "none"}", style = MaterialTheme.typography.bodySmall)
            Row {
                TextButton(onClick = { expanded.value = !expanded.value }) {
                    Text(if (expanded.value) "Close" else "Edit")
                }
                // Opening the confirmation does not delete; only its confirm button starts
                // runTenantUserDelete.
                TextButton(onClick = { showDeleteConfirm.value = true }, enabled = !deleting.value) { Text("Delete") }
            }
            if (showDeleteConfirm.value) {
                // deleting is passed as busy, so both confirm buttons lock during the call.
                DeleteConfirmRow("Delete ${user.email}?", deleting.value, onCancel = { showDeleteConfirm.value = false }) {
                    scope.launch {
                        runTenantUserDelete(
                            backendUrl, adminToken, user, onRefresh, context, deleting, error, showDeleteConfirm
                        )
                    }
                }
            }
            // The edit fields appear only when expanded; their values persist while collapsed.
            if (expanded.value) {
                LabeledField("Email", editEmail.value) { editEmail.value = it }
                LabeledField("Display name", editDisplayName.value) { editDisplayName.value = it }
                Button(onClick = {
                    scope.launch {
                        updateTenantUserProfile(
                            backendUrl, adminToken, user, onRefresh, context,
                            savingProfile, editEmail, editDisplayName, status, error
                        )
                    }
                }, enabled = !savingProfile.value) { Text("Save profile") }
                LabeledField("New password", newPassword.value, secret = true) { newPassword.value = it }
                Button(onClick = {
                    scope.launch {
                        changeTenantUserPassword(
                            backendUrl, adminToken, user, onRefresh, context, newPassword, status, error
                        )
                    }
                }) { Text("Change password") }
                // With no "none" row, a row cannot be set back to no policy here.
                PolicyRadioList(policies, selectedPolicyId.value, noneLabel = null) { selectedPolicyId.value = it }
                // Null when nothing is selected or the id is not among the policies, which
                // disables Assign.
                val policy = policies.firstOrNull { it.id == selectedPolicyId.value }
                Button(onClick = {
                    if (policy != null) {
                        scope.launch {
                            saveTenantUserPolicy(backendUrl, adminToken, user, policy, onRefresh, context, error)
                        }
                    }
                }, enabled = policy != null) { Text("Assign policy") }
            }
            // Status and error are both shown, so an old message can sit next to a new one.
            status.value?.let { Text(it) }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** Radio rows for the policies; noneLabel adds a first row that selects the empty id. */
@Composable
private fun PolicyRadioList(
    policies: List<TenantPolicy>,
    selectedId: String,
    noneLabel: String?,
    onSelect: (String) -> Unit,
) {
    // Example: noneLabel "No policy" with one policy p1 named "Basic" gives [("", "No policy"),
    // ("p1", "Basic")]; with a null noneLabel, only the policy rows remain.
    val options = listOfNotNull(noneLabel?.let { "" to it }) + policies.map { it.id to it.name }
    options.forEach { (id, label) ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A row is selected only when its id equals selectedId exactly; an unknown id selects
            // nothing.
            RadioButton(selected = selectedId == id, onClick = { onSelect(id) })
            Text(label)
        }
    }
}

/**
 * A single-line, full-width text field; secret masks the text with the password transformation but
 * keeps the real value.
 */
@Composable
internal fun LabeledField(label: String, value: String, secret: Boolean = false, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Inline delete confirmation used by the section rows instead of a dialog. */
@Composable
internal fun DeleteConfirmRow(question: String, busy: Boolean, onCancel: () -> Unit, onConfirm: () -> Unit) {
    // busy disables both confirm and cancel, so the confirmation cannot be closed mid-delete.
    Column {
        Text(question)
        Row {
            Button(onClick = onConfirm, enabled = !busy) { Text("Confirm delete") }
            TextButton(onClick = onCancel, enabled = !busy) { Text("Cancel") }
        }
    }
}
