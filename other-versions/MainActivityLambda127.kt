/*
 * Supplies the group policy list content for a LazyListScope from sixteen captured values. These
 * are the groups and devices lists, a selected group id, eight policy states, the labels and an
 * onClick that takes a Device. The lists and labels are fixed per instance, while the MutableState
 * fields are shared with whoever created them.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (LazyListScope) -> Unit content lambda; the body is in MainActivity.kt.
class MainActivityLambda127(
    val groups: List<DeviceGroup>,
    val scope: CoroutineScope,
    val context: Context,
    val devices: List<Device>,
    val selectedGroupId: MutableState<String?>,
    val groupPolicyCameraEnabled: MutableState<Boolean>,
    val groupPolicyUsbEnabled: MutableState<Boolean>,
    val groupPolicyVolumeEnabled: MutableState<Boolean>,
    val groupPolicyWifiSsid: MutableState<String>,
    val groupPolicyBluetoothEnabled: MutableState<Boolean>,
    val groupPolicyKioskPackage: MutableState<String>,
    val groupPolicyAllowedAppsText: MutableState<String>,
    val groupPolicyNotes: MutableState<String>,
    val title: String,
    val subtitle: String,
    val onClick: Function1<Device, Unit>,
) : Function1<LazyListScope, Unit> {

    /**
     * Arguments go by position with listScope last. groupPolicyKioskPackage,
     * groupPolicyAllowedAppsText and groupPolicyNotes are adjacent MutableState<String> values, so
     * an accidental swap among them would compile and only show up at runtime.
     */
    override fun invoke(listScope: LazyListScope): Unit =
        groupPolicyListContent(
            groups, scope, context, devices, selectedGroupId, groupPolicyCameraEnabled, groupPolicyUsbEnabled,
            groupPolicyVolumeEnabled, groupPolicyWifiSsid, groupPolicyBluetoothEnabled, groupPolicyKioskPackage,
            groupPolicyAllowedAppsText, groupPolicyNotes, title, subtitle, onClick, listScope,
        )
}
