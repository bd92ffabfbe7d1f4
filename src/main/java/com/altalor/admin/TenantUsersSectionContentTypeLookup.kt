package com.altalor.admin

// Maps a list index to the content type of the tenant user at that position.
internal class TenantUsersSectionContentTypeLookup(
    private val contentType: (TenantUser) -> Any?,
    private val items: List<TenantUser>
) : (Int) -> Any? {
    /**
     * The index must be within items, or IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
