/*
 * Maps any item to a null key, whatever it is given.
 */
package com.altalor.admin

private object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
