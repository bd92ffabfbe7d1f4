/*
 * Captures a device list, two AdminMessage lists and three states as a function of LazyListScope;
 * invoke passes the eleven captured values, then the scope, to lambda8.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda8(
    private val items: List<Device>,
    private val scope: CoroutineScope,
    private val first: String,
    private val second: String,
    private val onResult: (List<Device>) -> Unit,
    private val context: Context,
    private val state0: MutableState<Map<String, String>>,
    private val state1: MutableState<Int>,
    private val state2: MutableState<Set<String>>,
    private val list1: List<AdminMessage>,
    private val list2: List<AdminMessage>,
) : Function1<LazyListScope, Unit> {
    /**
     * list1 and list2 share a type, as do first and second, so types alone cannot catch them being
     * passed in the wrong order.
     */
    override operator fun invoke(p1: LazyListScope) = lambda8(
        items,
        scope,
        first,
        second,
        onResult,
        context,
        state0,
        state1,
        state2,
        list1,
        list2,
        p1,
    )
}
