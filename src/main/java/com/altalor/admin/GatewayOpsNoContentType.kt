/*
 * Content type selector that returns null for every item.
 */
package com.altalor.admin

object GatewayOpsNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
