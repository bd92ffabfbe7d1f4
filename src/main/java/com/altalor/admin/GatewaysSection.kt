package com.altalor.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One BlueFrameCard per gateway: name or id, heartbeat and active connections. */
@Composable
fun GatewaysSection(gateways: List<AdminWsGateway>) {
    if (gateways.isEmpty()) {
        Text(
            text = "No gateways",
            color = MaterialTheme.colorScheme.outline,
            modifier = Modifier.padding(12.dp),
        )
        return
    }
    val itemContent = remember(gateways) { GatewayOpsItemContent(gateways) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(
            count = gateways.size,
            key = GatewayOpsItemKey({ (it as AdminWsGateway).id }, gateways),
            contentType = GatewayOpsItemContentType(GatewayOpsNoContentType, gateways),
        ) { index ->
            itemContent(index)
        }
    }
}
