package com.altalor.admin

// Looks up the key of the item at the given index in the policies list.
internal fun <T> itemKeyAt(key: (T) -> Any, items: List<T>, index: Int): Any = key(items[index])
