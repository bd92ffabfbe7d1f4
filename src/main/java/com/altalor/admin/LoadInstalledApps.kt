/*
 * Lists the phone's exportable non-system apps and opens a picker over them, raising busy during
 * the call and lowering it in finally. The status and both upload progress fields are cleared
 * first, so nothing from an earlier action remains; an empty list leaves the picker closed and
 * sets a status message instead.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun loadInstalledApps(
    context: Context,
    busy: MutableState<Boolean>,
    status: MutableState<String?>,
    uploadProgress: MutableState<Float?>,
    uploadProgressDetail: MutableState<String?>,
    installedApps: MutableState<List<InstalledExportApp>>,
    selectedInstalledApp: MutableState<InstalledExportApp?>,
    appSearchQuery: MutableState<String>,
    showInstalledPicker: MutableState<Boolean>,
) {
    busy.value = true; status.value = null
    uploadProgress.value = null; uploadProgressDetail.value = null
    try {
        installedApps.value = listInstalledExportApps(context, includeSystem = false)
        if (installedApps.value.isEmpty()) {
            status.value = "No exportable apps found on this phone"
        } else {
            // Selection and search are reset only when the picker is about to open.
            selectedInstalledApp.value = null
            appSearchQuery.value = ""
            showInstalledPicker.value = true
        }
    } catch (e: Exception) {
        ErrorLogger.log(context, "Load installed apps failed", e)
        status.value = e.message ?: "Could not list installed apps"
    } finally {
        busy.value = false
    }
}
