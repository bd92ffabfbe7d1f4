/*
 * Makes an apply-policy click handler that captures the TenantPolicy, the customer, onDismiss and
 * three shared states, and calls onApplyPolicyClick with them.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a () -> Unit handler; the body is in MainActivity.kt.
class MainActivityLambda218(
    val policy: TenantPolicy,
    val scope: CoroutineScope,
    val detailGalleryDbUrl: MutableState<String>,
    val detailGalleryLog: MutableState<String>,
    val title: String,
    val subtitle: String,
    val customer: TenantUser,
    val onDismiss: Function1<String?, Unit>,
    val context: Context,
    val detailPolicyTab: MutableState<String?>,
) : Function0<Unit> {

    /**
     * detailPolicyTab is nullable while both detailGallery states are non-null
     * MutableState<String>, and all are passed by position.
     */
    override fun invoke(): Unit =
        onApplyPolicyClick(
            policy, scope, detailGalleryDbUrl, detailGalleryLog, title, subtitle, customer, onDismiss, context,
            detailPolicyTab,
        )
}
