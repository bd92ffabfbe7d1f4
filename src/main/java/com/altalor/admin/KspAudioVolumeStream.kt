/*
 * Immutable triple of label, value string and description, compared by value as a data class.
 */
package com.altalor.admin

data class KspAudioVolumeStream(
    val label: String,
    val value: String,
    val description: String
)
