/*
 * Exposes one Enrollment, a scope, two strings, a callback, a Context and one state as a function
 * of LazyListScope; invoke passes these seven captured values first and the received scope last to
 * lambda560.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda560(
    private val enrollment: Enrollment,
    private val scope: CoroutineScope,
    private val first: String,
    private val second: String,
    private val onResult: (List<Device>) -> Unit,
    private val context: Context,
    private val state0: MutableState<String?>,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(p1: LazyListScope) = lambda560(
        enrollment,
        scope,
        first,
        second,
        onResult,
        context,
        state0,
        p1,
    )
}
