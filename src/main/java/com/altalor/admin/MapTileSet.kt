/*
 * Groups a list of map tiles with a center point held as two doubles.
 */
package com.altalor.admin

data class MapTileSet(
    val tiles: List<MapTile>,
    val centerX: Double,
    val centerY: Double,
)
