/*
 * Pairs one tile image with its integer left and top offsets.
 */
package com.altalor.admin

import androidx.compose.ui.graphics.ImageBitmap

data class MapTile(
    val image: ImageBitmap,
    val left: Int,
    val top: Int,
)
