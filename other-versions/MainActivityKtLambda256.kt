/*
 * Holds a text, label, duration and hint, and on each call hands them to labelText256 with the
 * Composer and Int.
 */
package com.altalor.admin

import androidx.compose.runtime.Composer

class MainActivityKtLambda256(
    val text: String,
    val label: String,
    val duration: Long,
    val hint: String,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) = labelText256(text, label, duration, hint, p1, p2)
}
