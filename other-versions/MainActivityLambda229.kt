/*
 * Provides branding form content inside a ColumnScope from the labels, context and six
 * MutableState<String> fields, whose names are used as they stand. Edits written into these states
 * are visible to whoever created them.
 */
package com.altalor.admin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captured values of a (ColumnScope, Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda229(
    val scope: CoroutineScope,
    val title: String,
    val subtitle: String,
    val context: Context,
    val state_galleryDbUrl: MutableState<String>,
    val state_formCompanyName: MutableState<String>,
    val state_formDepartment: MutableState<String>,
    val state_formWallpaperUrl: MutableState<String>,
    val state_formWallpaperText: MutableState<String>,
    val state_formCorporateData: MutableState<String>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Passes the six string states in one adjacent run, so their order must match
     * brandingFormContent exactly, followed by columnScope, composer and changed.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Unit =
        brandingFormContent(
            scope, title, subtitle, context, state_galleryDbUrl, state_formCompanyName, state_formDepartment,
            state_formWallpaperUrl, state_formWallpaperText, state_formCorporateData, columnScope, composer, changed,
        )
}
