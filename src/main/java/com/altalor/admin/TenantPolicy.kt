package com.altalor.admin

import org.json.JSONObject

/** @brief A tenant-scoped device policy. */
data class TenantPolicy(
    val id: String,
    val name: String,
    val description: String?,
    val groupCount: Int,
    val userCount: Int,
    val deviceCount: Int,
    val settings: JSONObject
)
