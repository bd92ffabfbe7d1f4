package com.altalor.admin

/**
 * One reachable gateway backend and how long it took to answer, lower is better.
 */
data class AdminGatewayProbeResult(
    val backendUrl: String,
    val host: String,
    val scoreMs: Long
)
