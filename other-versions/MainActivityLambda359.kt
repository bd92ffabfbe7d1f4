/*
 * Holds captured values as a no-argument function object; each call to invoke hands all of them,
 * in declaration order, to lambda359 and returns its result.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda359(
    private val scope: CoroutineScope,
    private val first: String,
    private val second: String,
    private val policy: TenantPolicy,
    private val onResult: (List<Device>) -> Unit,
    private val context: Context,
    private val state0: MutableState<String>,
    private val state1: MutableState<String>,
    private val state2: MutableState<String>,
    private val state3: MutableState<String>,
    private val state4: MutableState<String>,
    private val state5: MutableState<String>,
    private val state6: MutableState<String>,
) : Function0<Unit> {
    /**
     * The seven MutableState<String> arguments share one type, so swapping two still compiles;
     * their order must match lambda359's parameters.
     */
    override operator fun invoke() = lambda359(
        scope,
        first,
        second,
        policy,
        onResult,
        context,
        state0,
        state1,
        state2,
        state3,
        state4,
        state5,
        state6,
    )
}
