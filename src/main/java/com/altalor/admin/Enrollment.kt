/*
 * One enrollment token and its status, with creation time, use time and device id all nullable.
 */
package com.altalor.admin

data class Enrollment(
    val token: String,
    val status: String,
    val createdAt: String?,
    val usedAt: String?,
    val deviceId: String?,
)
