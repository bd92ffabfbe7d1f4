package com.altalor.admin

/**
 * @brief One usage row: the time [timeMs] recorded for [packageName], and its user-facing [label].
 */
data class UsageRow(
    val packageName: String,
    val label: String,
    val timeMs: Long
)
