package com.altalor.admin

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside items throws instead of yielding a key.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
