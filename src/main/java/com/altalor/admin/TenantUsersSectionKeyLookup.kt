package com.altalor.admin

// Maps a list index to the key of the tenant user at that position.
internal class TenantUsersSectionKeyLookup(
    private val key: (TenantUser) -> Any,
    private val items: List<TenantUser>
) : (Int) -> Any {
    /**
     * The index must be within items, or IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
