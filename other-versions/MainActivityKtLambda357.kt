/*
 * Bundles a scope, two strings, a TenantPolicy, a String callback, a Context, an Int state, a
 * nullable Int state and four Boolean states. The result is a no-argument action that calls
 * onSave357.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda357(
    val scope: CoroutineScope,
    val first: String,
    val second: String,
    val policy: TenantPolicy,
    val function: (String) -> Unit,
    val context: Context,
    val stateA: MutableState<Int>,
    val stateB: MutableState<Int?>,
    val stateC: MutableState<Boolean>,
    val stateD: MutableState<Boolean>,
    val stateE: MutableState<Boolean>,
    val stateF: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * stateB may hold null while stateA always holds an Int, and both are passed unchanged.
     */
    override fun invoke() =
        onSave357(scope, first, second, policy, function, context, stateA, stateB, stateC, stateD, stateE, stateF)
}
