/*
 * Turns a per-user key function into one taking a list index.
 */
package com.altalor.admin

class AdminUsersItemKey(
    private val key: (AdminUser) -> Any,
    private val items: List<AdminUser>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
