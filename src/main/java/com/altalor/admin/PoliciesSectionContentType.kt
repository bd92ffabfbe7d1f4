package com.altalor.admin

// Looks up the content type of the item at the given index in the policies list.
internal fun <T> itemContentTypeAt(contentType: (T) -> Any?, items: List<T>, index: Int): Any? = contentType(items[index])
