package com.altalor.admin

// Returns null when a coordinate is missing or loading fails.
suspend fun loadMapTileSetOrNull(
  backendUrl: String,
  token: String?,
  centerLat: Double?,
  centerLon: Double?,
): MapTileSet? = runCatching {
  // A null coordinate makes !! throw, and runCatching turns that into null.
  loadMapTileSet(backendUrl, token, centerLat!!, centerLon!!)
}.getOrNull()
