package com.altalor.admin

import kotlin.jvm.functions.Function1

/**
 * Key selector that returns null for every item it is given.
 */
private object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
