/*
 * Bundles a scope, nine String states, a nullable String state, a String callback, a Context and a
 * dismiss callback into a no-argument action. Each call runs onConfirm323 with all fourteen
 * values.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda323(
    val scope: CoroutineScope,
    val stateA: MutableState<String>,
    val stateB: MutableState<String>,
    val stateC: MutableState<String>,
    val stateD: MutableState<String>,
    val stateE: MutableState<String>,
    val stateF: MutableState<String>,
    val stateG: MutableState<String>,
    val stateH: MutableState<String>,
    val function: (String) -> Unit,
    val context: Context,
    val stateI: MutableState<String>,
    val stateJ: MutableState<String?>,
    val onDismiss: () -> Unit,
) : Function0<Unit> {
    /**
     * onDismiss is forwarded rather than called here, so whether dismissal happens is decided by
     * onConfirm323.
     */
    override fun invoke() =
        onConfirm323(scope, stateA, stateB, stateC, stateD, stateE, stateF, stateG, stateH, function, context, stateI, stateJ, onDismiss)
}
