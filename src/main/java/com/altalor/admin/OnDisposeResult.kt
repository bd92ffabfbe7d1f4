/*
 * Detaches a lifecycle observer from its owner when a Compose DisposableEffect is disposed, so the
 * observer stops receiving lifecycle events afterwards.
 */
package com.altalor.admin

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnDisposeResult(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
