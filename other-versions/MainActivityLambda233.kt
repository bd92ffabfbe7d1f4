/*
 * Supplies one lazy-list item for the dashboard summary. It captures four Int counts, the group
 * and device lists, and two pairs of column and sort-field states. The counts and lists are fixed
 * per instance, so new numbers need a new instance.
 */
package com.altalor.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// Captured values of a (LazyItemScope, Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda233(
    val totalCount: Int,
    val onlineCount: Int,
    val offlineCount: Int,
    val lockedCount: Int,
    val primaryGroups: List<DeviceGroup>,
    val devices: List<Device>,
    val groups: List<DeviceGroup>,
    val groupColumns: MutableState<String>,
    val groupSortField: MutableState<String>,
    val deviceGroups: List<DeviceGroup>,
    val recentDevices: List<Device>,
    val deviceColumns: MutableState<String>,
    val deviceSortField: MutableState<String>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    /**
     * Arguments go by position. The four Int counts are adjacent, so swapping onlineCount and
     * offlineCount would compile while showing the wrong numbers, and itemScope, composer and
     * changed come last.
     */
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int): Unit =
        dashboardSummaryItem(
            totalCount, onlineCount, offlineCount, lockedCount, primaryGroups, devices, groups, groupColumns,
            groupSortField, deviceGroups, recentDevices, deviceColumns, deviceSortField, itemScope, composer, changed,
        )
}
