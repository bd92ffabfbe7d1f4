/*
 * Exposes twelve captured values as a function of ColumnScope, Composer? and Int; invoke passes
 * the captured values first, in declaration order, and those three arguments last to lambda588.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda588(
    private val state0: MutableState<AdminUser?>,
    private val state1: MutableState<List<String>>,
    private val user: AdminUser?,
    private val enabled: Boolean,
    private val state2: MutableState<List<Long>>,
    private val items: List<IconSet>,
    private val scope: CoroutineScope,
    private val first: String,
    private val second: String,
    private val onResult: (List<Device>) -> Unit,
    private val context: Context,
    private val state3: MutableState<String?>,
) : Function3<ColumnScope, Composer?, Int, Unit> {
    /**
     * user is a fixed value stored next to state0, which also holds an AdminUser?, so later
     * changes to state0 do not change the user this object passes on.
     */
    override operator fun invoke(
        p1: ColumnScope,
        p2: Composer?,
        p3: Int,
    ) = lambda588(
        state0,
        state1,
        user,
        enabled,
        state2,
        items,
        scope,
        first,
        second,
        onResult,
        context,
        state3,
        p1,
        p2,
        p3,
    )
}
