package com.altalor.admin

/**
 * Holds a package name, label and source; data-class equality compares all three.
 */
data class PolicyAppChoice(
    val packageName: String,
    val label: String,
    val source: String,
)
