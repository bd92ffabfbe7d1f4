/*
 * Pairs a status value and its label with the devices listed under it.
 */
package com.altalor.admin

data class DeviceStatusGroup(
    val status: String,
    val label: String,
    val devices: List<Device>,
)
