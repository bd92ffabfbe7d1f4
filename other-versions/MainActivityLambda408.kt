/*
 * Wraps a composable content lambda, a Context and five string states as a () -> Unit; invoke
 * forwards them unchanged to lambda408.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class MainActivityLambda408(
    private val content: @Composable () -> Unit,
    private val context: Context,
    private val state0: MutableState<String>,
    private val state1: MutableState<String>,
    private val state2: MutableState<String>,
    private val state3: MutableState<String>,
    private val state4: MutableState<String>,
) : Function0<Unit> {
    /**
     * The five states share one type, so an order mistake compiles silently; keep them aligned
     * with lambda408.
     */
    override operator fun invoke() = lambda408(
        content,
        context,
        state0,
        state1,
        state2,
        state3,
        state4,
    )
}
