/*
 * A key function that ignores its item and always returns null.
 */
package com.altalor.admin

private class DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
