/*
 * Runs the main screen content in composition from twenty-one captured values. The session field
 * is nullable, and scope here is a MutableState<Any?> rather than a CoroutineScope. onRegister and
 * onDemoMode are states that hold callbacks, so the caller can replace a callback and later reads
 * see the new one. The selection sets and pending counters are shared MutableState references.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// Captured values of a (Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda207(
    val loginSuccess: MutableState<Boolean>,
    val session: AdminSession?,
    val context: Context,
    val sharedPreferences: SharedPreferences,
    val mobileSupportedMainScreens: MutableState<List<String>>,
    val onRegister: MutableState<() -> Unit>,
    val onDemoMode: MutableState<() -> Unit>,
    val scope: MutableState<Any?>,
    val selectedApplications: MutableState<Set<String>>,
    val selectedAuditEntries: MutableState<Set<String>>,
    val activeScreen: MutableState<String>,
    val mobileTopLevelAvailability: MutableState<Map<String, Boolean>>,
    val pendingDeviceCount: MutableState<Long>,
    val pendingUnmanagedCount: MutableState<Long>,
    val pendingAlertCount: MutableState<Long>,
    val pendingSystemCount: MutableState<Long>,
    val selectedAlerts: MutableState<Set<String>>,
    val selectedDevices: MutableState<Set<String>>,
    val selectedTenants: MutableState<Set<String>>,
    val selectedGroups: MutableState<Set<String>>,
    val selectedUnmanaged: MutableState<Set<String>>,
) : Function2<Composer, Int, Unit> {

    /**
     * Forwards the fields positionally, then composer and changed. Eleven of the arguments are
     * MutableState<Set<String>> or MutableState<Long>, so the order must line up one for one with
     * mainScreenContent's parameters.
     */
    override fun invoke(composer: Composer, changed: Int): Unit =
        mainScreenContent(
            loginSuccess, session, context, sharedPreferences, mobileSupportedMainScreens, onRegister, onDemoMode,
            scope, selectedApplications, selectedAuditEntries, activeScreen, mobileTopLevelAvailability,
            pendingDeviceCount, pendingUnmanagedCount, pendingAlertCount, pendingSystemCount, selectedAlerts,
            selectedDevices, selectedTenants, selectedGroups, selectedUnmanaged, composer, changed,
        )
}
