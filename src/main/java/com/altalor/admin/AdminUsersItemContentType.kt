/*
 * Turns a per-user content-type function into one taking a list index.
 */
package com.altalor.admin

class AdminUsersItemContentType(
    private val contentType: (AdminUser) -> Any?,
    private val items: List<AdminUser>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
