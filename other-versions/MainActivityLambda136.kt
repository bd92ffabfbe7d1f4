/*
 * Builds the policy offset list content for a LazyListScope from the captured policyOffsets and
 * deviceAppliedPolicies lists, labels, refreshSignal and five nullable string states.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (LazyListScope) -> Unit content lambda; the body is in MainActivity.kt.
class MainActivityLambda136(
    val policyOffsets: List<UiPolicyOffset>,
    val deviceAppliedPolicies: List<DevicePolicyApplied>,
    val scope: CoroutineScope,
    val title: String,
    val subtitle: String,
    val refreshSignal: Function1<String?, Unit>,
    val context: Context,
    val selectedPolicyOffsetDeviceId: MutableState<String?>,
    val policyOffsetTenantId: MutableState<String?>,
    val policyOffsetStatus: MutableState<String?>,
    val policyOffsetBaselineGroupId: MutableState<String?>,
    val policyOffsetAllowedSourceGroups: MutableState<String?>,
) : Function1<LazyListScope, Unit> {

    /**
     * All five MutableState<String?> fields sit next to each other in the argument list, so their
     * order here must match policyOffsetListContent exactly, because any permutation still
     * type-checks.
     */
    override fun invoke(listScope: LazyListScope): Unit =
        policyOffsetListContent(
            policyOffsets, deviceAppliedPolicies, scope, title, subtitle, refreshSignal, context,
            selectedPolicyOffsetDeviceId, policyOffsetTenantId, policyOffsetStatus, policyOffsetBaselineGroupId,
            policyOffsetAllowedSourceGroups, listScope,
        )
}
