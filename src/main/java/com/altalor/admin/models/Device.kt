/*
 * Immutable device snapshot; nullable fields hold details that may be absent.
 */
package com.altalor.admin.models

import java.util.UUID

/**
 * Both boolean flags default to false when a caller omits them.
 */
data class Device(
    val id: UUID,
    val manufacturer: String,
    val model: String,
    val deviceName: String?,
    val connectionStatus: String,
    val lastSeenAt: String?,
    val batteryPercent: Int?,
    val serialNumber: String?,
    val assignedUserName: String?,
    val knoxActivated: Boolean = false,
    val strictModeEnabled: Boolean = false
)
