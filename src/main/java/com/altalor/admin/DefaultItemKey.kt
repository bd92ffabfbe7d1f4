package com.altalor.admin

/**
 * Always returns null, whatever item it is given.
 */
private class DefaultItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
