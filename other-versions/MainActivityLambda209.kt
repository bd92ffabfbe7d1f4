/*
 * Renders the profile dialog content from the captured labels, context and twelve profile states.
 * profileWifiSsid is the only nullable one, and the others are MutableState<String> or
 * MutableState<Boolean>.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda209(
    val scope: CoroutineScope,
    val title: String,
    val subtitle: String,
    val profileName: MutableState<String>,
    val profileTitle: MutableState<String>,
    val context: Context,
    val profileAppId: MutableState<String>,
    val profileAppPrimary: MutableState<String>,
    val profileAppAccent: MutableState<String>,
    val profileGroupId: MutableState<String>,
    val profileCameraEnabled: MutableState<Boolean>,
    val profileUsbEnabled: MutableState<Boolean>,
    val profileVolumeEnabled: MutableState<Boolean>,
    val profileWifiSsid: MutableState<String?>,
) : Function2<Composer, Int, Unit> {

    /**
     * The five string states and the three Boolean states are each adjacent runs of the same type,
     * so keep their order in step with profileDialogContent, because a swap would still compile.
     */
    override fun invoke(composer: Composer, changed: Int): Unit =
        profileDialogContent(
            scope, title, subtitle, profileName, profileTitle, context, profileAppId, profileAppPrimary,
            profileAppAccent, profileGroupId, profileCameraEnabled, profileUsbEnabled, profileVolumeEnabled,
            profileWifiSsid, composer, changed,
        )
}
