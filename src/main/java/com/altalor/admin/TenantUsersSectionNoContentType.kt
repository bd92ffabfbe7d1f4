package com.altalor.admin

/**
 * Default contentType lambda for the tenant users list items; always yields `null`.
 */
internal val TenantUsersSectionNoContentType: (Any) -> Any? = { null }
