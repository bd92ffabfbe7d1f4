/*
 * Bundles a coroutine scope, SharedPreferences and thirteen state holders into a () -> Unit whose
 * invoke passes them, in declaration order, to lambda530. The holders are shared references, so
 * any write through one is visible to every reader of the same state.
 */
package com.altalor.admin

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda530(
    private val scope: CoroutineScope,
    private val preferences: SharedPreferences,
    private val state0: MutableState<String>,
    private val state1: MutableState<AdminUser?>,
    private val state2: MutableState<List<Enrollment>>,
    private val state3: MutableState<List<Device>>,
    private val state4: MutableState<String?>,
    private val state5: MutableState<String?>,
    private val state6: MutableState<String?>,
    private val state7: MutableState<String?>,
    private val state8: MutableState<Boolean>,
    private val state9: MutableState<Boolean>,
    private val state10: MutableState<String?>,
    private val state11: MutableState<AppUpdate?>,
    private val state12: MutableState<String?>,
) : Function0<Unit> {
    /**
     * Several holders share a type, such as the MutableState<String?> ones, so a swapped argument
     * compiles but targets the wrong state.
     */
    override operator fun invoke() = lambda530(
        scope,
        preferences,
        state0,
        state1,
        state2,
        state3,
        state4,
        state5,
        state6,
        state7,
        state8,
        state9,
        state10,
        state11,
        state12,
    )
}
