/*
 * On Compose disposal, stops any current stream client, clears it and marks the local session
 * inactive, so no stream outlives its screen.
 */
package com.altalor.admin

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class RemoteStreamDisposer(
    private val streamClient: MutableState<RemoteScreenStreamClient?>,
    private val localSessionActive: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        streamClient.value?.stop()
        streamClient.value = null
        localSessionActive.value = false
    }
}
