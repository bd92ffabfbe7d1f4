/*
 * Gateway record: optional name, region and URL; status and desired state; public and mesh flags;
 * connection and device counts.
 */
package com.altalor.admin

data class AdminWsGateway(
    val id: String,
    val displayName: String?,
    val region: String?,
    val publicBaseUrl: String?,
    val status: String,
    val desiredState: String,
    val publicEnabled: Boolean,
    val meshEnabled: Boolean,
    val activeConnections: Int,
    val assignedDevices: Int,
    val freshDevices: Int,
    val lastSeenAt: String?
)
