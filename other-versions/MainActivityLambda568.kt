/*
 * Captures a Set<Long>, one option, the option list, a JSONObject and a callback; invoke passes
 * them plus the Boolean to lambda568.
 */
package com.altalor.admin

import org.json.JSONObject

class MainActivityLambda568(
    private val set: Set<Long>,
    private val option: KioskButtonOption,
    private val list: List<KioskButtonOption>,
    private val json: JSONObject,
    private val onResult: (JSONObject?) -> Unit,
) : Function1<Boolean, Unit> {
    override operator fun invoke(p1: Boolean) = lambda568(
        set,
        option,
        list,
        json,
        onResult,
        p1,
    )
}
