/*
 * Adapts a selection toggle to a (Boolean) callback and ignores the checked value.
 */
package com.altalor.admin

internal class DeviceAppsToggleChange(private val toggleSelection: () -> Boolean) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        toggleSelection()
    }
}
