/*
 * Maps any item to null, so every item shares one content type.
 */
package com.altalor.admin

object AdminUsersDefaultContentType : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
