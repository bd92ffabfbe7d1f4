package com.altalor.admin

// Default lookup that yields no value for any item.
object ApplicationGroupNoContentType : (Any?) -> Nothing? {
    /**
     * Declared as an object, so one shared instance serves every caller.
     */
    override fun invoke(item: Any?): Nothing? = null
}
