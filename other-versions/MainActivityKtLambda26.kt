/*
 * Turns twenty captured values into a padding-content function. They include two String callbacks,
 * a Context, a coroutine scope, two flags, two strings and twelve MutableState holders. Each call
 * passes them to scaffoldContent26, followed by the PaddingValues, Composer and Int.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Ten of the states share the type MutableState<*>, so the compiler cannot catch a swap among
 * them.
 */
class MainActivityKtLambda26(
    val stateA: MutableState<*>,
    val onValueChange: (String) -> Unit,
    val enabled: Boolean,
    val scope: CoroutineScope,
    val first: String,
    val second: String,
    val stateB: MutableState<*>,
    val context: Context,
    val onSubmit: (String) -> Unit,
    val flag: Boolean,
    val stateC: MutableState<*>,
    val stateD: MutableState<*>,
    val stateE: MutableState<*>,
    val stateF: MutableState<*>,
    val stateG: MutableState<*>,
    val stateH: MutableState<*>,
    val stateI: MutableState<*>,
    val stateJ: MutableState<*>,
    val stateK: MutableState<*>,
    val stateL: MutableState<*>,
) : Function3<PaddingValues, Composer, Int, Unit> {
    /**
     * The argument order must match scaffoldContent26 position by position, because the fields are
     * forwarded exactly as listed.
     */
    override fun invoke(
        p1: PaddingValues,
        p2: Composer,
        p3: Int,
    ) =
        scaffoldContent26(stateA, onValueChange, enabled, scope, first, second, stateB, context, onSubmit, flag, stateC, stateD, stateE, stateF, stateG, stateH, stateI, stateJ, stateK, stateL, p1, p2, p3)
}
