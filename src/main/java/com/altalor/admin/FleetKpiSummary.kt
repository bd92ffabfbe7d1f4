/*
 * Holds one KPI entry: a label, its value as text, and optional meta text.
 */
package com.altalor.admin

data class FleetKpiSummary(
    val label: String,
    val value: String,
    val meta: String? = null,
)
