/*
 * Captures a scope, two strings, a String callback, a Context, one nullable String state and five
 * String states. Each no-argument call forwards them to onCancel355.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda355(
    val scope: CoroutineScope,
    val first: String,
    val second: String,
    val function: (String) -> Unit,
    val context: Context,
    val stateA: MutableState<String?>,
    val stateB: MutableState<String>,
    val stateC: MutableState<String>,
    val stateD: MutableState<String>,
    val stateE: MutableState<String>,
    val stateF: MutableState<String>,
) : Function0<Unit> {
    /**
     * The String states are passed as references, so anything onCancel355 writes into them is seen
     * by other holders.
     */
    override fun invoke() =
        onCancel355(scope, first, second, function, context, stateA, stateB, stateC, stateD, stateE, stateF)
}
