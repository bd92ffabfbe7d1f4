/*
 * Maps a list index to its item's content type through the selector.
 */
package com.altalor.admin

class GatewayOpsItemContentType(
  private val contentTypeSelector: (Any) -> Any?,
  private val items: List<Any>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? =
      contentTypeSelector(items[index])
}
