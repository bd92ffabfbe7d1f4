/*
 * Immutable description of one managed app: package name, version, SHA-256 digest, byte size,
 * download URL and policy references.
 */
package com.altalor.admin

data class ManagedApplication(
    val id: String,
    val packageName: String,
    val label: String?,
    val versionCode: Long,
    val versionName: String?,
    val sha256: String,
    val sizeBytes: Long,
    val downloadUrl: String,
    val policies: List<ApplicationPolicyRef>,
)
