package com.altalor.admin

// Default item key for the policies list: no key for any item.
internal fun nullItemKey(item: Any?): Nothing? = null
