/*
 * Device list plus the Instant text recorded when DeviceCache saved it.
 */
package com.altalor.admin

data class CachedDeviceSnapshot(
    val devices: List<Device>,
    val updatedAt: String,
)
