/*
 * Immutable key, label, description and boolean default, compared by value as a data class.
 */
package com.altalor.admin

data class KspRestrictionToggle(
    val key: String,
    val label: String,
    val description: String,
    val defaultValue: Boolean
)
