/*
 * Decodes a remote preview frame, reading the current rotation from Compose state at call time.
 */
package com.altalor.admin

import androidx.compose.runtime.MutableState

internal fun decodeRemotePreview(
    frameBase64: String,
    frameBytes: ByteArray,
    previewRotationDegrees: MutableState<Int>,
): RemotePreviewFrame = decodeRemoteFrame(frameBase64, frameBytes, previewRotationDegrees.value)
