/*
 * Holds fifteen captured values, among them device lists, an AppUpdate and a change callback, as a
 * function of Composer? and Int; invoke passes them, then both arguments, to lambda90.
 */
package com.altalor.admin

import androidx.compose.runtime.Composer

class MainActivityLambda90(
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
     * countA, indexA and numberA to numberC all share the Int type, so a misordered argument here
     * compiles silently.
     */
    override operator fun invoke(
        p1: Composer?,
        p2: Int,
    ) = lambda90(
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
