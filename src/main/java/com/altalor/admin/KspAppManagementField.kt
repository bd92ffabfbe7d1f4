/*
 * Immutable triple of key, label and description strings, compared by value as a data class.
 */
package com.altalor.admin

data class KspAppManagementField(
    val key: String,
    val label: String,
    val description: String
)
