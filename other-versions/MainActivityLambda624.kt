/*
 * Bundles eighteen captured values, mostly state holders, into a function of ColumnScope,
 * Composer? and Int; invoke passes them in declaration order, followed by the three arguments, to
 * lambda624.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * user and policy are nullable and stored as given, so lambda624 receives null unchanged when
 * either is absent.
 */
class MainActivityLambda624(
    private val state0: MutableState<String>,
    private val state1: MutableState<List<Device>>,
    private val scope: CoroutineScope,
    private val state2: MutableState<Boolean>,
    private val first: String,
    private val second: String,
    private val user: TenantUser?,
    private val onResult: (List<Device>) -> Unit,
    private val context: Context,
    private val state3: MutableState<String?>,
    private val state4: MutableState<Boolean>,
    private val state5: MutableState<TenantActionResult?>,
    private val state6: MutableState<List<Device>>,
    private val state7: MutableState<AppUpdate?>,
    private val state8: MutableState<String?>,
    private val policy: TenantPolicy?,
    private val list: List<KioskButtonOption>,
    private val state9: MutableState<String?>,
) : Function3<ColumnScope, Composer?, Int, Unit> {
    /**
     * state1 and state6 are both MutableState<List<Device>>, and several String? states share a
     * type too, so reordering these arguments would compile yet swap which state is read or
     * written.
     */
    override operator fun invoke(
        p1: ColumnScope,
        p2: Composer?,
        p3: Int,
    ) = lambda624(
        state0,
        state1,
        scope,
        state2,
        first,
        second,
        user,
        onResult,
        context,
        state3,
        state4,
        state5,
        state6,
        state7,
        state8,
        policy,
        list,
        state9,
        p1,
        p2,
        p3,
    )
}
