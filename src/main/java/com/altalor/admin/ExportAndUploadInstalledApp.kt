/*
 * Exports an installed app to a zip archive, uploads it with the selected policy IDs, and reports
 * each stage through the shared state holders so a UI can show status text and a progress
 * fraction. busy is true for the whole run and is cleared in every outcome. onRefresh runs only
 * after a successful upload.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun exportAndUploadInstalledApp(
    context: Context,
    app: InstalledExportApp,
    backendUrl: String,
    adminToken: String,
    onRefresh: suspend () -> Unit,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    uploadProgress: MutableState<Float?>,
    uploadProgressDetail: MutableState<String?>,
    selectedPolicyIds: MutableState<Set<String>>,
) {
    try {
        busy.value = true
        status.value = "Preparing app archive..."
        uploadProgress.value = null
        uploadProgressDetail.value = null
        val archive = context.buildInstalledAppArchive(app.packageName)
        // The temporary archive is removed as soon as the upload finishes or fails.
        val application = try {
            // Clamped to at least 1, so the size shown is never zero bytes.
            val archiveSize = archive.second.length().coerceAtLeast(1L)
            status.value = "Uploading ${archive.first}"
            uploadProgress.value = 0f
            uploadProgressDetail.value = "0 B of ${archiveSize.formatBytes()}"
            // Progress clamps total to at least 1 so the division cannot yield NaN or infinity;
            // for example, 512 of 2048 bytes gives 0.25. onSent pins progress at 1 while the
            // server processes the upload.
            uploadApplicationFile(
                baseUrl = backendUrl,
                adminToken = adminToken,
                fileName = archive.first,
                file = archive.second,
                mimeType = "application/zip",
                policies = selectedPolicyIds.value.toList(),
                onProgress = { sent, total ->
                    val progressTotal = total.coerceAtLeast(1L)
                    uploadProgress.value = (sent.toDouble() / progressTotal).toFloat()
                    uploadProgressDetail.value = "${sent.formatBytes()} of ${progressTotal.formatBytes()}"
                },
                onSent = {
                    uploadProgress.value = 1f
                    uploadProgressDetail.value = "${archiveSize.formatBytes()} sent"
                    status.value = "Upload sent. Processing on server..."
                },
            )
        } finally {
            // Runs even when the upload throws, and the error still reaches the outer catch.
            archive.second.delete()
        }
        // If onRefresh throws, the failure message replaces this success status.
        status.value = "Uploaded ${application.packageName}"
        uploadProgress.value = null
        uploadProgressDetail.value = null
        onRefresh()
    } catch (error: Exception) {
        // Any exception from building or uploading the archive is logged and shown, and the
        // progress display is cleared.
        ErrorLogger.log(context, "Installed app export/upload failed", error)
        status.value = "Export/upload failed: ${error.userFacingError()}"
        uploadProgress.value = null
        uploadProgressDetail.value = null
    } finally {
        busy.value = false
    }
}
