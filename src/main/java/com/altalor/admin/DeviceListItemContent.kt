/*
 * Turns a device list and a shared selection into the item lambda for a lazy list, where each
 * index shows that device's DeviceCard and a click stores it as selected.
 */
package com.altalor.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun deviceListItemContent(
    items: List<Device>,
    selectedDevice: MutableState<Device?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val device = items[index]
    DeviceCard(
        device = device,
        onClick = { selectedDevice.value = device },
    )
}
