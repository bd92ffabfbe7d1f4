/*
 * Flips one package's membership in the shared selection list and returns true when the list
 * changed.
 */
package com.altalor.admin

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DeviceAppsPackageToggle(
    private val selectedPackages: SnapshotStateList<String>,
    private val pkg: String
) : () -> Boolean {
    override fun invoke(): Boolean =
        if (selectedPackages.contains(pkg)) selectedPackages.remove(pkg) else selectedPackages.add(pkg)
}
