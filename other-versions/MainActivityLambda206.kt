/*
 * Wraps clearSessionState as a no-argument handler. Because invoke takes nothing, every input must
 * be captured up front: the login flag, seven selection sets, sharedPreferences, four Long pending
 * counters, the active screen and the mobile screen lists and availability map. All of these
 * except sharedPreferences, context and scope are MutableState references shared with the caller.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a () -> Unit handler; the body is in MainActivity.kt.
class MainActivityLambda206(
    val scope: CoroutineScope,
    val loginSuccess: MutableState<Boolean>,
    val context: Context,
    val selectedAlertIds: MutableState<Set<String>>,
    val selectedDeviceIds: MutableState<Set<String>>,
    val selectedTenantIds: MutableState<Set<String>>,
    val selectedGroupIds: MutableState<Set<String>>,
    val selectedUnmanagedIds: MutableState<Set<String>>,
    val selectedApplicationIds: MutableState<Set<String>>,
    val selectedAuditEntryIds: MutableState<Set<String>>,
    val sharedPreferences: SharedPreferences,
    val pendingAlertCount: MutableState<Long>,
    val pendingDeviceCount: MutableState<Long>,
    val pendingUnmanagedCount: MutableState<Long>,
    val pendingSystemCount: MutableState<Long>,
    val activeScreen: MutableState<String?>,
    val mobileSupportedMainScreens: MutableState<List<String>>,
    val mobileTopLevelAvailability: MutableState<Map<String, Boolean>>,
) : Function0<Unit> {

    /**
     * The selection sets and the pending counters are passed in separate runs and in a fixed order
     * (alert, device, unmanaged, system). All four counters are MutableState<Long>, so mixing up
     * their positions would compile.
     */
    override fun invoke(): Unit =
        clearSessionState(
            scope, loginSuccess, context, selectedAlertIds, selectedDeviceIds, selectedTenantIds, selectedGroupIds,
            selectedUnmanagedIds, selectedApplicationIds, selectedAuditEntryIds, sharedPreferences, pendingAlertCount,
            pendingDeviceCount, pendingUnmanagedCount, pendingSystemCount, activeScreen, mobileSupportedMainScreens,
            mobileTopLevelAvailability,
        )
}
