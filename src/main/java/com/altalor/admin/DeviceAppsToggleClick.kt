/*
 * Adapts a selection toggle to a no-argument click callback and discards its result.
 */
package com.altalor.admin

internal class DeviceAppsToggleClick(private val toggleSelection: () -> Boolean) : () -> Unit {
    override fun invoke() {
        toggleSelection()
    }
}
