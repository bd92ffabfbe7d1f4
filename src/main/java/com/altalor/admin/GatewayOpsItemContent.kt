/*
 * Draws one gateway entry as a framed card, picked by index from the list held at construction. A
 * text column on the left shows the name and a muted detail line, and the active connection count
 * sits at the right of the same row.
 */
package com.altalor.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class GatewayOpsItemContent(private val items: List<AdminWsGateway>) {
  @Composable
  operator fun invoke(index: Int) {
    // The index must lie within items; any other index throws.
    val gateway = items[index]
    BlueFrameCard(
        modifier = Modifier.fillMaxWidth(),
        contentShape = RoundedCornerShape(12.dp),
        outlineShape = RoundedCornerShape(8.dp),
        contentPadding = 12.dp,
    ) {
      Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
      ) {
        // Weight 1 gives this column all width left after the count, so long text is cut with an
        // ellipsis instead of pushing the count off the row.
        Column(
            modifier = Modifier.weight(1.0f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
          // Falls back to the gateway id when no usable display name is set
          Text(
              text = gateway.displayName?.takeIf { it.isNotBlank() } ?: gateway.id,
              fontWeight = FontWeight.Bold,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
              style = MaterialTheme.typography.titleSmall,
          )
          // A blank id and a missing lastSeenAt are dropped before joining, so id "gw1" with a
          // heartbeat gives "gw1 · heartbeat " plus the label, and with neither the line is empty.
          Text(
              text = listOfNotNull(
                  gateway.id.takeIf { it.isNotBlank() },
                  gateway.lastSeenAt?.let { "heartbeat ${relativeGatewayHeartbeatLabel(it)}" },
              ).joinToString(" \u00b7 "),
              color = MaterialTheme.colorScheme.outline,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
              style = MaterialTheme.typography.labelSmall,
          )
        }
        // Shown in a fixed green that does not follow the theme.
        Text(
            text = gateway.activeConnections.toString(),
            color = Color(0xFF2FD47A),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
      }
    }
  }
}
