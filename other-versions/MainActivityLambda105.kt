/*
 * Packages the seventeen values that building the unmanaged-devices list content needs, and runs
 * that content when invoked with a LazyListScope. Plain fields such as filteredUnmanagedDevices,
 * deviceSearch and deviceFilter are vals fixed at construction, so a new search or filter needs a
 * new instance. Each MutableState field is a shared reference, so writes made through it are seen
 * by every other holder of that state.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (LazyListScope) -> Unit content lambda; the body is in MainActivity.kt.
class MainActivityLambda105(
    val emptyRegistrationState: Boolean,
    val filteredGroups: List<DeviceGroup>,
    val filteredUnmanagedDevices: List<UnmanagedDevice>,
    val deviceSearch: String,
    val deviceFilter: String,
    val scope: CoroutineScope,
    val refreshSignal: Function1<String?, Unit>,
    val context: Context,
    val selectedUnmanagedDevice: MutableState<UnmanagedDevice?>,
    val unmanagedPolicyGroupId: MutableState<String?>,
    val unmanagedPolicyCameraEnabled: MutableState<Boolean>,
    val unmanagedPolicyUsbEnabled: MutableState<Boolean>,
    val unmanagedPolicyVolumeEnabled: MutableState<Boolean>,
    val unmanagedPolicyWifiSsid: MutableState<String>,
    val yesNoOptions: List<SelectOption>,
    val unmanagedPolicyBluetoothEnabled: MutableState<Boolean>,
    val session: AdminSession,
) : Function1<LazyListScope, Unit> {

    /**
     * Passes every field in declaration order and then listScope last, all by position. Swapping
     * unmanagedPolicyCameraEnabled and unmanagedPolicyUsbEnabled would still compile, because both
     * are MutableState<Boolean>, so any reorder must change this call and
     * unmanagedDevicesListContent together.
     */
    override fun invoke(listScope: LazyListScope): Unit =
        unmanagedDevicesListContent(
            emptyRegistrationState, filteredGroups, filteredUnmanagedDevices, deviceSearch, deviceFilter, scope,
            refreshSignal, context, selectedUnmanagedDevice, unmanagedPolicyGroupId, unmanagedPolicyCameraEnabled,
            unmanagedPolicyUsbEnabled, unmanagedPolicyVolumeEnabled, unmanagedPolicyWifiSsid, yesNoOptions,
            unmanagedPolicyBluetoothEnabled, session, listScope,
        )
}
