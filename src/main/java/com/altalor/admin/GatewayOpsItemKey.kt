/*
 * Maps a list index to its item's key through the selector.
 */
package com.altalor.admin

class GatewayOpsItemKey(
  private val keySelector: (Any) -> Any,
  private val items: List<Any>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = keySelector(items[index])
}
