/*
 * Click handler that writes its fixed app into the shared selected-app state whenever invoked.
 */
package com.altalor.admin

import androidx.compose.runtime.MutableState

internal class SelectInstalledAppFirst(
    private val app: InstalledExportApp,
    private val selectedInstalledApp: MutableState<InstalledExportApp?>,
) : () -> Unit {
    override fun invoke() {
        selectedInstalledApp.value = app
    }
}
