/*
 * Captures nine values, among them an AdminUser, a nullable String state and a Boolean state. When
 * invoked, it hands them with the Composer and Int to dialogContent292.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtLambda292(
    val scope: CoroutineScope,
    val stateA: MutableState<String?>,
    val first: String,
    val second: String,
    val user: AdminUser,
    val function: (String) -> Unit,
    val stateB: MutableState<String>,
    val context: Context,
    val stateC: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    /**
     * stateA may hold null, and that null is passed through unchanged.
     */
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) = dialogContent292(scope, stateA, first, second, user, function, stateB, context, stateC, p1, p2)
}
