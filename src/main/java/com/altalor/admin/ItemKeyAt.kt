/*
 * Maps a list index to its item's key by applying key to items[index].
 */
package com.altalor.admin

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
