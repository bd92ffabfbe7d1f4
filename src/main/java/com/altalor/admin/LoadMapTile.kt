/*
 * Downloads one map tile from the backend with the admin token and turns it into a positioned
 * MapTile, or null on any failure.
 */
package com.altalor.admin

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL

internal suspend fun loadMapTile(backendUrl: String, zoom: Int, tx: Int, ty: Int, adminToken: String, tileDx: Int, tileDy: Int): MapTile? {
    val url = URL("${backendUrl.trimEnd('/')}/api/map/osm/$zoom/$tx/$ty.png")
    return try {
        withAdminHttpConnection(url) { connection ->
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("User-Agent", "3S-MDM-Admin/1.0")
            connection.setRequestProperty("Authorization", "Bearer $adminToken")
            connection.inputStream.use { input ->
                val bmp = BitmapFactory.decodeStream(input)
                // Offsets multiply by 256, so tileDx = 2 puts the tile at x = 512; a stream that
                // cannot be decoded gives null.
                if (bmp != null) MapTile(bmp.asImageBitmap(), tileDx * 256, tileDy * 256) else null
            }
        }
    } catch (_: Exception) { null }
}
