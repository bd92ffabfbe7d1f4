package com.altalor.admin

import kotlin.coroutines.cancellation.CancellationException

// Returns null when a coordinate is missing or loading fails; a cancellation is passed on.
suspend fun loadMapTileSetOrNull(
  backendUrl: String,
  token: String?,
  centerLat: Double?,
  centerLon: Double?,
): MapTileSet? = runCatching {
  // A null coordinate makes !! throw, and runCatching turns that into null.
  loadMapTileSet(backendUrl, token, centerLat!!, centerLon!!)
}.onFailure { if (it is CancellationException) throw it }.getOrNull()
