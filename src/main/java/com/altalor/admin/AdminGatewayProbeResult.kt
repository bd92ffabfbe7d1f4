package com.altalor.admin

/**
 * This class is private to this file, so no other file can create or read these results.
 */
private data class AdminGatewayProbeResult(
    val backendUrl: String,
    val host: String,
    val scoreMs: Long
)
