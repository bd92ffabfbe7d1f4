/*
 * Immutable key tied to a parent string, plus a label and description for display.
 */
package com.altalor.admin

data class KspNestedTextField(
    val parent: String,
    val key: String,
    val label: String,
    val description: String
)
