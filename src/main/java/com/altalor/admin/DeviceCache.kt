/*
 * Stores one device-list JSON payload per backend, account and organization in a local SQLite
 * table, and reads it back as a CachedDeviceSnapshot. save and load derive the same hashed scope
 * key, so a load only sees what a save for that scope wrote, and a later save replaces the earlier
 * row. Both open a fresh helper per call, close the database afterwards, and log errors instead of
 * throwing.
 */
package com.altalor.admin

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.security.MessageDigest
import java.time.Instant
import org.json.JSONObject

object DeviceCache {
    private const val TAG = "3SMDM-Admin-DeviceCache"
    private const val DB_NAME = "device_cache.db"
    private const val DB_VERSION = 1
    private const val TABLE_NAME = "device_snapshots"

    fun load(
        context: Context,
        backendUrl: String,
        session: AdminSession,
    ): CachedDeviceSnapshot? {
        // Computed outside runCatching, so an exception from scopeKey propagates to the caller
        // instead of turning into null.
        val scope = scopeKey(backendUrl, session)
        return runCatching {
            // use closes the database when the block ends, so no connection outlives this call.
            CacheDbHelper(context.applicationContext).readableDatabase.use { db ->
                db.query(
                    TABLE_NAME,
                    arrayOf("payload_json", "updated_at"),
                    "scope_key = ?",
                    arrayOf(scope),
                    null,
                    null,
                    null,
                    "1",
                ).use { cursor ->
                    if (!cursor.moveToFirst()) {
                        // A missing row for this scope gives null, the same result as a failed
                        // read.
                        return@use null
                    }
                    // A malformed payload_json throws a JSONException here, which runCatching
                    // catches, so load returns null.
                    CachedDeviceSnapshot(
                        devices = parseDevices(JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("payload_json")))),
                        updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at")),
                    )
                }
            }
        }.onFailure {
            Log.w(TAG, "Failed to load cached devices", it)
        }.getOrNull()
    }

    fun save(
        context: Context,
        backendUrl: String,
        session: AdminSession,
        payload: JSONObject,
        deviceCount: Int,
    ) {
        runCatching {
            // Stored as Instant.toString text and handed back unparsed as updatedAt by load.
            val now = Instant.now().toString()
            val values = ContentValues().apply {
                put("scope_key", scopeKey(backendUrl, session))
                // Only trailing slashes are trimmed here, not the normalization used by the scope
                // key; rows are found by scope_key alone.
                put("backend_url", backendUrl.trimEnd('/'))
                put("account_email", session.email)
                put("organization_domain", session.organizationDomain)
                put("payload_json", payload.toString())
                // Stored as given and never read back by load.
                put("device_count", deviceCount)
                put("updated_at", now)
            }
            // CONFLICT_REPLACE on the scope_key primary key overwrites the previous snapshot for
            // the same scope instead of adding a row.
            CacheDbHelper(context.applicationContext).writableDatabase.use { db ->
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }.onFailure {
            Log.w(TAG, "Failed to save cached devices", it)
        }
    }

    // SHA-256 of backend, account and organization, so each scope gets its own cache row.
    private fun scopeKey(backendUrl: String, session: AdminSession): String {
        val raw = listOf(
            backendUrl.normalizeBackendUrl().trimEnd('/'),
            session.email.trim().lowercase(),
            session.organizationDomain?.trim()?.lowercase().orEmpty(),
        ).joinToString("|")
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // %02x on a Byte prints negative values as unsigned, so each byte is two hex digits and
        // the key is 64 characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * onCreate runs only when the database file is first created.
     */
    private class CacheDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE $TABLE_NAME (
                    scope_key TEXT PRIMARY KEY,
                    backend_url TEXT NOT NULL,
                    account_email TEXT,
                    organization_domain TEXT,
                    payload_json TEXT NOT NULL,
                    device_count INTEGER NOT NULL,
                    updated_at TEXT NOT NULL
                )
                """.trimIndent(),
            )
            db.execSQL("CREATE INDEX idx_device_snapshots_updated_at ON $TABLE_NAME (updated_at)")
        }

        /**
         * Upgrades do nothing, so an existing table keeps its current schema whatever DB_VERSION
         * is raised to.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }
}
