package com.altalor.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

// Captured values of a (RowScope, Composer, Int) -> Unit composable lambda; the body is in MainActivity.kt.
class MainActivityLambda231(
    val title: String,
    val subtitle: String,
    val count: Long,
    val label: String,
    val icon: ImageVector,
) : Function3<RowScope, Composer, Int, Unit> {

    /**
     * count is a Long, so callers holding an Int must convert it. rowScope, composer and changed
     * go last.
     */
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int): Unit =
        statCardRowContent(title, subtitle, count, label, icon, rowScope, composer, changed)
}
