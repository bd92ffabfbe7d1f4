/*
 * Supplies a device detail dialog body that runs inside a ColumnScope. The deviceUnderDetail list
 * and customer are fixed at construction, while detailKeepAliveMinutes and detailRefreshSeconds
 * hold their numbers as text in MutableState<String>.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (ColumnScope, Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda166(
    val deviceUnderDetail: List<Device>,
    val detailButtonsExpanded: MutableState<Boolean>,
    val scope: CoroutineScope,
    val title: String,
    val subtitle: String,
    val customer: TenantUser,
    val onDismiss: Function1<String?, Unit>,
    val context: Context,
    val detailKeepAliveMinutes: MutableState<String>,
    val detailRefreshSeconds: MutableState<String>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Argument order is the ten captured values, then columnScope, then composer and changed,
     * matching the order that deviceDetailDialogBody's positions expect.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Unit =
        deviceDetailDialogBody(
            deviceUnderDetail, detailButtonsExpanded, scope, title, subtitle, customer, onDismiss, context,
            detailKeepAliveMinutes, detailRefreshSeconds, columnScope, composer, changed,
        )
}
