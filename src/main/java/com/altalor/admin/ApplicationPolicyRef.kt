package com.altalor.admin

/**
 * A policy that an application is assigned to: the policy's id and its name at listing time.
 */
data class ApplicationPolicyRef(
    val id: String,
    val name: String,
)
