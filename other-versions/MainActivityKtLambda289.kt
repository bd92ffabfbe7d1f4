/*
 * Wraps a list of AdminUser values and one selected AdminUser with a scope, two strings, a String
 * callback, a Context and two states. As column content, it forwards them to userList289.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda289(
    val list: List<AdminUser>,
    val user: AdminUser,
    val scope: CoroutineScope,
    val first: String,
    val second: String,
    val function: (String) -> Unit,
    val context: Context,
    val stateA: MutableState<Boolean>,
    val stateB: MutableState<String>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The ColumnScope, Composer and Int are appended after the nine captured values, in the order
     * the target declares them.
     */
    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int,
    ) = userList289(list, user, scope, first, second, function, context, stateA, stateB, p1, p2, p3)
}
