/*
 * Immutable value holding an id, optional region, connection count, label and x/y floats.
 */
package com.altalor.admin

data class GatewayMapPoint(
    val id: String,
    val region: String?,
    val activeConnections: Int,
    val label: String,
    val x: Float,
    val y: Float
)
