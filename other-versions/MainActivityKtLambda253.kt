/*
 * Packages a coroutine scope, a SharedPreferences instance and thirteen MutableState holders as
 * row content. When called, it passes all fifteen to buildRow253, followed by the RowScope,
 * Composer and Int it receives.
 */
package com.altalor.admin

import android.content.SharedPreferences
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The thirteen states are all typed MutableState<*>, so exchanging two of them in the constructor
 * call would still compile, yet pass the wrong state to each position.
 */
class MainActivityKtLambda253(
    val scope: CoroutineScope,
    val preferences: SharedPreferences,
    val stateA: MutableState<*>,
    val stateB: MutableState<*>,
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
    val stateM: MutableState<*>,
) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * Nothing is computed here. Captured values go first and call arguments last, and each call
     * reuses the same state references.
     */
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) =
        buildRow253(scope, preferences, stateA, stateB, stateC, stateD, stateE, stateF, stateG, stateH, stateI, stateJ, stateK, stateL, stateM, p1, p2, p3)
}
