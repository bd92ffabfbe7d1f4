package com.altalor.admin

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Bundles a preview image with width and height stored as separate integers.
 */
data class RemotePreviewFrame(
    val bitmap: ImageBitmap,
    val width: Int,
    val height: Int,
)
