/*
 * Captures a Set<Long>, a String, the option list, a JSONObject and a callback; invoke passes them
 * plus the Boolean to lambda576.
 */
package com.altalor.admin

import org.json.JSONObject

class MainActivityLambda576(
    private val set: Set<Long>,
    private val text: String,
    private val list: List<KioskButtonOption>,
    private val json: JSONObject,
    private val onResult: (JSONObject?) -> Unit,
) : Function1<Boolean, Unit> {
    override operator fun invoke(p1: Boolean) = lambda576(
        set,
        text,
        list,
        json,
        onResult,
        p1,
    )
}
