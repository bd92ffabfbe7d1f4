package com.altalor.admin

/**
 * Text frames set imageBase64, leave imageBytes null, and default missing sizes to zero.
 */
data class RemoteStreamFrame(
    val imageBase64: String?,
    val imageBytes: ByteArray?,
    val width: Int,
    val height: Int,
    val jpegBytes: Int,
    val blankFrameSuspected: Boolean,
    val keyguardLocked: Boolean,
    val deviceLocked: Boolean,
    val secureCredentialConfigured: Boolean,
)
