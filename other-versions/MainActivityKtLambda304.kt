/*
 * Holds three display strings, a Device, a label and a value, with no mutable state. On each call
 * it forwards them to rowItem304 with the ColumnScope, Composer and Int.
 */
package com.altalor.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

class MainActivityKtLambda304(
    val title: String,
    val subtitle: String,
    val hint: String,
    val device: Device,
    val label: String,
    val value: String,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int,
    ) = rowItem304(title, subtitle, hint, device, label, value, p1, p2, p3)
}
