/*
 * Binds a scope, two strings, a TenantUser, a String callback, a Context and three states.
 * Invoking it with no arguments calls onTapUser33.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda33(
    val scope: CoroutineScope,
    val first: String,
    val second: String,
    val user: TenantUser,
    val function: (String) -> Unit,
    val context: Context,
    val stateA: MutableState<String?>,
    val stateB: MutableState<String>,
    val stateC: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * The TenantUser is fixed at construction, so each user needs its own instance.
     */
    override fun invoke() =
        onTapUser33(scope, first, second, user, function, context, stateA, stateB, stateC)
}
