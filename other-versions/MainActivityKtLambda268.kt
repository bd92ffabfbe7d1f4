/*
 * Wraps seventeen values as column content and forwards them with the ColumnScope, Composer and
 * Int to columnContent268. The values include three lists or policy-like inputs, a coroutine
 * scope, a Context, a flag and nine MutableState holders, some nullable.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * onAction takes a function as its argument, so the receiver of the forwarded callback can give it
 * a block to run rather than a plain value.
 */
class MainActivityKtLambda268(
    val stateA: MutableState<String>,
    val stateB: MutableState<String>,
    val stateC: MutableState<String>,
    val list: List<String>,
    val scope: CoroutineScope,
    val stateD: MutableState<Boolean>,
    val first: String,
    val second: String,
    val policy: TenantPolicy,
    val stateE: MutableState<Long?>,
    val onAction: (() -> Unit) -> Unit,
    val context: Context,
    val flag: Boolean,
    val stateF: MutableState<Result?>,
    val stateG: MutableState<String>,
    val stateH: MutableState<String>,
    val stateI: MutableState<String?>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * stateE, stateF and stateI hold nullable values, which are passed along as they are without
     * any null check here.
     */
    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int,
    ) =
        columnContent268(stateA, stateB, stateC, list, scope, stateD, first, second, policy, stateE, onAction, context, flag, stateF, stateG, stateH, stateI, p1, p2, p3)
}
