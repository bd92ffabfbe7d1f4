/*
 * Maps a list index to its item's content type by applying contentType to items[index].
 */
package com.altalor.admin

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
