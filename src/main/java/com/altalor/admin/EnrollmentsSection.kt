/*
 * Lists the enrollment tokens and offers one button that runs enrollmentRefresh with the refresh
 * callback and this screen's error state. While that call runs, busy keeps the button disabled.
 * The finally block re-enables it whether the call returns, throws or is cancelled. The list
 * itself comes from the caller and is only displayed here, one row per token, with status and the
 * created and used times.
 */
package com.altalor.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** The enrollment tokens with status, created and used; "New enrollment" creates one. */
@Composable
fun EnrollmentsSection(
    backendUrl: String,
    adminToken: String,
    enrollments: List<Enrollment>,
    onRefresh: suspend () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both states are remembered without keys, so they last as long as this section stays in
    // composition.
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The click sets busy and clears the old error before launching, so the button disables
        // and the stale message disappears at once.
        Button(
            onClick = {
                busy.value = true
                error.value = null
                scope.launch {
                    try {
                        enrollmentRefresh(backendUrl, adminToken, onRefresh, context, error)
                    } finally {
                        // Runs even when the refresh throws or the scope is cancelled, so the
                        // button cannot stay disabled.
                        busy.value = false
                    }
                }
            },
            enabled = !busy.value,
        ) {
            Text("New enrollment")
        }
        // Shown until the next click clears it.
        error.value?.let {
            Text(text = it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // The empty note sits above the list, which then has no rows.
        if (enrollments.isEmpty()) {
            Text(text = "No enrollment tokens", color = MaterialTheme.colorScheme.outline)
        }
        // weight(1f) makes the list take the height left under the button and messages, so only
        // the list scrolls.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Keyed by token, so each token must appear once in the list; LazyColumn rejects
            // duplicate keys.
            items(enrollments, key = { it.token }) { enrollment ->
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(text = enrollment.token, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                    // A missing time shows as "-". For example, status "new" with no times gives
                    // "new · created - · used -".
                    Text(
                        text = listOf(
                            enrollment.status,
                            "created ${enrollment.createdAt ?: "-"}",
                            "used ${enrollment.usedAt ?: "-"}",
                        ).joinToString(" \u00b7 "),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
