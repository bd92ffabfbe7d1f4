/*
 * Binds a scope, two strings, an AdminUser, a String callback, a Context and a Boolean state. It
 * then acts as a Boolean listener.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda290(
    val scope: CoroutineScope,
    val first: String,
    val second: String,
    val user: AdminUser,
    val function: (String) -> Unit,
    val context: Context,
    val stateA: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    /**
     * The Boolean received on each call becomes onToggle290's last argument, after the captured
     * values.
     */
    override fun invoke(p1: Boolean) = onToggle290(scope, first, second, user, function, context, stateA, p1)
}
