/*
 * Draws a 1 dp blue outline in one shape around content that is clipped to a second shape and
 * inset by the given padding, all in a single Box.
 */
package com.altalor.admin

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A blue outline drawn in outlineShape around content clipped to contentShape. */
@Composable
fun BlueFrameCard(
    modifier: Modifier = Modifier,
    contentShape: Shape,
    outlineShape: Shape,
    contentPadding: Dp,
    content: @Composable () -> Unit,
) {
    // Order matters here: the border comes before clip, so contentShape does not cut the outline.
    // Padding comes after clip, so the inset lies inside the clipped area.
    Box(
        modifier = modifier
            .border(width = 1.dp, color = Color(0xFF3D8BFF), shape = outlineShape)
            .clip(contentShape)
            .padding(contentPadding),
    ) {
        content()
    }
}
