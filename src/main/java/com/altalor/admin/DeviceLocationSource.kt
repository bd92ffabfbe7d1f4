/*
 * One labelled location reading in which every field except method and label may be null.
 */
package com.altalor.admin

data class DeviceLocationSource(
    val method: String,
    val label: String,
    val lat: Double?,
    val lon: Double?,
    val accuracyM: Double?,
    val provider: String?,
    val status: String?,
    val timeAt: String?,
)
