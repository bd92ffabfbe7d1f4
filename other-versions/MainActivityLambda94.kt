/*
 * Keeps fifteen captured values, two of them Boolean flags and five of them Int, as a function of
 * Composer? and Int; invoke passes them in declaration order, then both arguments, to lambda94.
 */
package com.altalor.admin

import androidx.compose.runtime.Composer

class MainActivityLambda94(
    private val first: String,
    private val second: String,
    private val items: List<Device>,
    private val third: String,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val countA: Int,
    private val list1: List<Device>,
    private val list2: List<IconSet>,
    private val indexA: Int,
    private val update: AppUpdate,
    private val onChange: (List<Device>) -> Unit,
    private val numberA: Int,
    private val numberB: Int,
    private val numberC: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * update is typed non-null, so any constructor call must already hold an AppUpdate before this
     * object can exist.
     */
    override operator fun invoke(
        p1: Composer?,
        p2: Int,
    ) = lambda94(
        first,
        second,
        items,
        third,
        flagA,
        flagB,
        countA,
        list1,
        list2,
        indexA,
        update,
        onChange,
        numberA,
        numberB,
        numberC,
        p1,
        p2,
    )
}
