/*
 * Drives the action content for one ManagedApplication in composition. The application field is
 * non-null and fixed for this instance, while selectedApplication and editApplication are nullable
 * states that can hold a different application or none.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda152(
    val scope: CoroutineScope,
    val selectedApplication: MutableState<ManagedApplication?>,
    val title: String,
    val subtitle: String,
    val application: ManagedApplication,
    val editApplication: MutableState<ManagedApplication?>,
    val onSelect: Function1<ManagedApplication, Unit>,
    val context: Context,
    val editApplicationTitle: MutableState<String?>,
    val editApplicationPackage: MutableState<String?>,
) : Function2<Composer, Int, Unit> {

    /**
     * Forwards the ten captured values, then composer and changed, positionally to
     * applicationActionsContent.
     */
    override fun invoke(composer: Composer, changed: Int): Unit =
        applicationActionsContent(
            scope, selectedApplication, title, subtitle, application, editApplication, onSelect, context,
            editApplicationTitle, editApplicationPackage, composer, changed,
        )
}
