/*
 * Pairs a label with a nullable transition and a millisecond timestamp.
 */
package com.altalor.admin

data class ActivityTransitionRow(val label: String, val transition: String?, val timestampMs: Long)
