/*
 * Immutable pair of package name and label, with a system flag defaulting to false.
 */
package com.altalor.admin

data class InstalledExportApp(
    val packageName: String,
    val label: String,
    val isSystem: Boolean = false
)
