/*
 * Holds an event name, an optional transition string and a timestamp.
 */
package com.altalor.admin

data class MotionEventSummary(
    val name: String,
    val transition: String?,
    val timestampMs: Long,
)
