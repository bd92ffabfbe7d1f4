package com.altalor.admin

// Default content type for the policies list: none for any item.
internal fun policiesSectionNoContentType(item: Any?): Nothing? = null
