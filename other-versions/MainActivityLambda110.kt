/*
 * Turns tenant creation into a no-argument callback that passes scope, the captured labels, user,
 * onDone and five MutableState fields to submitCreateTenant.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a () -> Unit handler; the body is in MainActivity.kt.
class MainActivityLambda110(
    val scope: CoroutineScope,
    val title: String,
    val subtitle: String,
    val user: TenantUser?,
    val onDone: Function1<String?, Unit>,
    val context: Context,
    val tenantName: MutableState<String>,
    val ownerName: MutableState<String>,
    val ownerEmail: MutableState<String>,
    val ownerPassword: MutableState<String>,
    val plan: MutableState<String>,
) : Function0<Unit> {

    /**
     * The five states are passed as references, so the call sees the values they hold when it
     * runs, while title, subtitle and user keep the values captured at construction.
     */
    override fun invoke(): Unit =
        submitCreateTenant(
            scope, title, subtitle, user, onDone, context, tenantName, ownerName, ownerEmail, ownerPassword, plan,
        )
}
