/*
 * Immutable key, label, description and boolean default, shaped like KspRestrictionToggle but a
 * distinct type.
 */
package com.altalor.admin

data class KspAdvancedRestrictionControl(
    val key: String,
    val label: String,
    val description: String,
    val defaultValue: Boolean
)
