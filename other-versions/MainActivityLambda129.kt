/*
 * Runs the group policy dialog content as a composable lambda from twelve captured values. Here
 * groupPolicyWifiSsid, groupPolicyKioskPackage and groupPolicyAllowedAppsText are
 * MutableState<String?>, so a null in them must be handled by the callee.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda129(
    val scope: CoroutineScope,
    val context: Context,
    val title: String,
    val subtitle: String,
    val onClick: Function1<Device, Unit>,
    val groupPolicyCameraEnabled: MutableState<Boolean>,
    val groupPolicyUsbEnabled: MutableState<Boolean>,
    val groupPolicyVolumeEnabled: MutableState<Boolean>,
    val groupPolicyWifiSsid: MutableState<String?>,
    val groupPolicyBluetoothEnabled: MutableState<Boolean>,
    val groupPolicyKioskPackage: MutableState<String?>,
    val groupPolicyAllowedAppsText: MutableState<String?>,
) : Function2<Composer, Int, Unit> {

    /**
     * Hands composer and changed through untouched after the captured values. Compose supplies
     * both, so this must only be invoked during composition and never called directly with made-up
     * arguments.
     */
    override fun invoke(composer: Composer, changed: Int): Unit =
        groupPolicyDialogContent(
            scope, context, title, subtitle, onClick, groupPolicyCameraEnabled, groupPolicyUsbEnabled,
            groupPolicyVolumeEnabled, groupPolicyWifiSsid, groupPolicyBluetoothEnabled, groupPolicyKioskPackage,
            groupPolicyAllowedAppsText, composer, changed,
        )
}
