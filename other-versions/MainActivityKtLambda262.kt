/*
 * Captures a Device, a coroutine scope, a Context, two strings and seven typed MutableState
 * holders (strings, floats and a boolean). As padding content, it forwards them to pageContent262
 * together with the PaddingValues, Composer and Int.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda262(
    val device: Device,
    val scope: CoroutineScope,
    val stateA: MutableState<String>,
    val stateB: MutableState<Float>,
    val stateC: MutableState<Float>,
    val first: String,
    val second: String,
    val stateD: MutableState<String>,
    val context: Context,
    val stateE: MutableState<Boolean>,
    val stateF: MutableState<String>,
    val stateG: MutableState<Float>,
) : Function3<PaddingValues, Composer, Int, Unit> {
    /**
     * The device and strings are fixed when the object is built, so changing them requires a new
     * instance. The state holders can change in place between calls.
     */
    override fun invoke(
        p1: PaddingValues,
        p2: Composer,
        p3: Int,
    ) = pageContent262(device, scope, stateA, stateB, stateC, first, second, stateD, context, stateE, stateF, stateG, p1, p2, p3)
}
