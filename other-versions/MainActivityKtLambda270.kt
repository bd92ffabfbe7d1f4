/*
 * Captures a scope, two strings, a TenantPolicy, a Context, a flag, a callback and four state
 * holders. It hands them to sectionContent270 along with the Composer and Int.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the column and row wrappers, this one takes no layout receiver, only the Composer and
 * Int.
 */
class MainActivityKtLambda270(
    val scope: CoroutineScope,
    val stateA: MutableState<Boolean>,
    val first: String,
    val second: String,
    val policy: TenantPolicy,
    val stateB: MutableState<Int>,
    val onChange: (() -> Unit) -> Unit,
    val stateC: MutableState<Result?>,
    val context: Context,
    val flag: Boolean,
    val stateD: MutableState<String?>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) = sectionContent270(scope, stateA, first, second, policy, stateB, onChange, stateC, context, flag, stateD, p1, p2)
}
