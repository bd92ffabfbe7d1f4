/*
 * Binds an AdminUser, three strings, a scope, a String callback, a Context and two states. It acts
 * as a no-argument action.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda312(
    val user: AdminUser,
    val first: String,
    val scope: CoroutineScope,
    val stateA: MutableState<String>,
    val second: String,
    val third: String,
    val function: (String) -> Unit,
    val context: Context,
    val stateB: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Every call of this action forwards the same captured values to onAction312, so it can be
     * invoked repeatedly.
     */
    override fun invoke() =
        onAction312(user, first, scope, stateA, second, third, function, context, stateB)
}
