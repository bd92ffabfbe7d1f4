/*
 * Records app errors locally and uploads them in batches. log writes on a background thread into
 * an SQLite table. Repeats of the same message and stack trace fold into one row whose occurrence
 * count and last time grow. Once the table passes 1000 rows, the oldest rows are evicted.
 * syncErrors, gated by a shared time-based backoff, reads up to 50 of the oldest rows through
 * getPending, posts them as JSON, and on a 2xx reply deletes those ids through clear.
 * setupUncaughtExceptionHandler routes crashes into log before passing them to the handler that
 * was installed before it.
 */
package com.altalor.admin

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.CancellationException

/**
 * Structured Error Logger for 3SMDM Admin.
 * Handles SQLite persistence and prepares metadata for backend synchronization.
 */
object ErrorLogger {
    private const val TAG = "3SMDM-Admin-ErrorLogger"
    private const val DB_NAME = "errors.db"
    private const val DB_VERSION = 1
    private const val TABLE_NAME = "pending_errors"
    /**
     * Row cap applied only after an insert; updating an existing row never triggers eviction.
     */
    private const val MAX_LOGS = 1000

    /**
     * Shared between calls and sync threads. A sync is skipped until backoffMs has passed since
     * lastSyncAttempt; syncErrors checks and sets it under the object's lock.
     */
    private var lastSyncAttempt = 0L
    private var backoffMs = 5000L

    /**
     * Opens errors.db at version 1; onCreate builds the table plus an index on error_hash, which
     * the lookup by hash in log can use.
     */
    private class ErrorDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("""
                CREATE TABLE $TABLE_NAME (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    app_type TEXT,
                    app_version TEXT,
                    error_message TEXT,
                    stack_trace TEXT,
                    error_hash TEXT,
                    occurrence_count INTEGER DEFAULT 1,
                    context_json TEXT,
                    first_occurred_at TEXT,
                    last_occurred_at TEXT
                )
            """.trimIndent())
            db.execSQL("CREATE INDEX idx_error_hash ON $TABLE_NAME (error_hash)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Returns at once after logging to Logcat and starting a write thread. The stack trace, hash,
     * timestamp and version are computed on the caller's thread, while device context is gathered
     * on the worker and only when a new row is inserted.
     */
    fun log(context: Context, message: String, throwable: Throwable? = null) {
        if (throwable is CancellationException) {
            return // Do not log coroutine cancellation exceptions
        }
        Log.w(TAG, message, throwable)
        
        val appContext = context.applicationContext
        // Without a throwable the stack trace is empty, so the hash depends on the message alone
        // and identical messages share one row.
        val stackTrace = throwable?.stackTraceToString() ?: ""
        val hash = calculateHash(message, stackTrace)
        // Stored as ISO-8601 UTC text.
        val now = Instant.now().toString()
        val appVersion = getAppVersion(appContext)

        Thread {
            try {
                // A new helper for each write; use closes the database when the block ends.
                val helper = ErrorDbHelper(appContext)
                helper.writableDatabase.use { db ->
                    // Check for existing hash to deduplicate
                    val cursor = db.query(
                        TABLE_NAME,
                        arrayOf("id", "occurrence_count"),
                        "error_hash = ?",
                        arrayOf(hash),
                        null, null, null
                    )

                    cursor.use {
                        // Match found: only the count and last time change, while the message,
                        // context and first time keep the values from the first occurrence.
                        if (it.moveToFirst()) {
                            val id = it.getLong(0)
                            val count = it.getInt(1)
                            val values = ContentValues().apply {
                                put("occurrence_count", count + 1)
                                put("last_occurred_at", now)
                            }
                            db.update(TABLE_NAME, values, "id = ?", arrayOf(id.toString()))
                        } else {
                            val values = ContentValues().apply {
                                put("app_type", "admin")
                                put("app_version", appVersion)
                                put("error_message", message)
                                put("stack_trace", stackTrace)
                                put("error_hash", hash)
                                put("occurrence_count", 1)
                                put("context_json", buildContextJson(appContext).toString())
                                put("first_occurred_at", now)
                                put("last_occurred_at", now)
                            }
                            // The DELETE that follows removes the COUNT minus 1000 lowest ids, so
                            // with 1003 rows the three oldest go; MAX(0, ...) keeps the limit at
                            // zero while the table is at or under the cap.
                            db.insert(TABLE_NAME, null, values)
                            
                            // Enforce 1000 log cap by evicting the oldest entries
                            db.execSQL("DELETE FROM $TABLE_NAME WHERE id IN (SELECT id FROM $TABLE_NAME ORDER BY id ASC LIMIT MAX(0, (SELECT COUNT(*) FROM $TABLE_NAME) - $MAX_LOGS))")
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure in opening, querying or writing is only logged, and this error
                // record is dropped.
                Log.e(TAG, "Failed to persist error log", e)
            }
        }.start()
    }

    /**
     * Wraps the handler already installed, so crash logging runs first and the usual crash
     * handling follows; if none was set, nothing further happens after logging.
     */
    fun setupUncaughtExceptionHandler(context: Context) {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            log(context, "Uncaught Exception: ${throwable.message}", throwable)
            // Sleep briefly to give the background write time to complete before process kill
            Thread.sleep(500)
            // Runs after the 500 ms wait and receives the original thread and throwable unchanged.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Returns up to limit rows, lowest id first, as JSON objects whose local_id lets clear delete
     * them later; context_json is parsed back into a nested object. On any error it returns the
     * rows read so far, possibly none.
     */
    fun getPending(context: Context, limit: Int = 50): List<JSONObject> {
        val results = mutableListOf<JSONObject>()
        try {
            val appContext = context.applicationContext
            val helper = ErrorDbHelper(appContext)
            helper.readableDatabase.use { db ->
                val cursor = db.query(TABLE_NAME, null, null, null, null, null, "id ASC", limit.toString())
                cursor.use {
                    while (it.moveToNext()) {
                        val obj = JSONObject().apply {
                            put("local_id", it.getLong(it.getColumnIndexOrThrow("id")))
                            put("app_type", it.getString(it.getColumnIndexOrThrow("app_type")))
                            put("app_version", it.getString(it.getColumnIndexOrThrow("app_version")))
                            put("error_message", it.getString(it.getColumnIndexOrThrow("error_message")))
                            put("stack_trace", it.getString(it.getColumnIndexOrThrow("stack_trace")))
                            put("error_hash", it.getString(it.getColumnIndexOrThrow("error_hash")))
                            put("occurrence_count", it.getInt(it.getColumnIndexOrThrow("occurrence_count")))
                            put("context", JSONObject(it.getString(it.getColumnIndexOrThrow("context_json"))))
                            put("first_occurred_at", it.getString(it.getColumnIndexOrThrow("first_occurred_at")))
                            put("last_occurred_at", it.getString(it.getColumnIndexOrThrow("last_occurred_at")))
                        }
                        results.add(obj)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read pending logs", e)
        }
        return results
    }

    fun clear(context: Context, ids: List<Long>) {
        // An empty list returns before any database is opened.
        if (ids.isEmpty()) return
        try {
            val appContext = context.applicationContext
            val helper = ErrorDbHelper(appContext)
            helper.writableDatabase.use { db ->
                val idStr = ids.joinToString(",")
                db.delete(TABLE_NAME, "id IN ($idStr)", null)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear logs", e)
        }
    }

    /**
     * Returns without work when the token is missing or blank, or when less than backoffMs has
     * passed since the last attempt. Otherwise it stamps the attempt time under the lock and
     * uploads on a new thread, so the call itself never waits on the network.
     */
    @Synchronized
    fun syncErrors(context: Context, backendUrl: String, authToken: String?) {
        val appContext = context.applicationContext
        if (authToken.isNullOrBlank()) return
        
        // Respect exponential backoff
        if (System.currentTimeMillis() - lastSyncAttempt < backoffMs) return
        
        lastSyncAttempt = System.currentTimeMillis()
        Thread {
            try {
                // The same 50 as the full-batch test further down.
                val logs = getPending(appContext, 50)
                if (logs.isEmpty()) {
                    backoffMs = 5000 // Reset backoff
                    return@Thread
                }

                val payload = JSONObject().apply {
                    put("logs", JSONArray(logs))
                }

                // A backendUrl ending in '/' loses it before /api/logs/report is appended, so no
                // double slash appears.
                val url = URL("${backendUrl.trimEnd('/')}/api/logs/report")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Authorization", "Bearer $authToken")

                // Writing the body sends the request; reading responseCode next waits for the
                // reply.
                conn.outputStream.use { os ->
                    os.write(payload.toString().toByteArray())
                }

                // Only a 2xx reply removes the sent rows; any other code becomes an exception so
                // that it takes the backoff path in the catch.
                if (conn.responseCode in 200..299) {
                    val ids = logs.map { it.getLong("local_id") }
                    clear(appContext, ids)
                    backoffMs = 5000 // Reset backoff on success
                    Log.i(TAG, "Successfully synced ${logs.size} error logs")
                    
                    // Fast-track draining if more logs exist
                    if (logs.size == 50) {
                        // A full batch of 50 suggests more rows remain. After the pause, the
                        // re-entry from this worker thread starts another worker for the next 50,
                        // and this continues until a batch comes back short.
                        Thread.sleep(1000) // brief pause before the next batch
                        // Allow the follow-up batch past the backoff check
                        lastSyncAttempt = 0L
                        syncErrors(appContext, backendUrl, authToken)
                    }
                } else {
                    throw Exception("HTTP ${conn.responseCode}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Error sync failed: ${e.message}")
                // Each consecutive failure doubles the wait: 5000, 10000, 20000 ms and so on. The
                // tenth failure reaches the cap, since 5000 × 2^9 is 2560000.
                backoffMs = minOf(backoffMs * 2, 3600000) // Max 1 hour backoff
            }
        }.start()
    }

    /**
     * SHA-256 over the message followed by the stack trace, rendered as 64 lowercase hex
     * characters; this string is the deduplication key.
     */
    private fun calculateHash(message: String, stackTrace: String): String {
        val input = message + stackTrace
        val bytes = input.toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        return digest.fold("", { hex, byte -> hex + "%02x".format(byte) })
    }

    /**
     * Falls back to unknown when package info can't be read or has no versionName.
     */
    private fun getAppVersion(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
        } catch (e: Throwable) {
            "unknown"
        }
    }

    /**
     * Gathers make, model, SDK level, battery percent and network transport. Any failure stops
     * gathering and returns the keys already set, possibly an empty object.
     */
    private fun buildContextJson(context: Context): JSONObject {
        val json = JSONObject()
        try {
            json.put("manufacturer", Build.MANUFACTURER)
            json.put("model", Build.MODEL)
            json.put("sdk_int", Build.VERSION.SDK_INT)
            
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            json.put("battery_percent", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
            
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nw = cm.activeNetwork
            val actNw = cm.getNetworkCapabilities(nw)
            // Wi-Fi is checked before cellular, so a network reporting both is labelled wifi;
            // missing capabilities give none.
            json.put("network_type", when {
                actNw == null -> "none"
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "other"
            })
        } catch (e: Throwable) {
            // Ignore context gathering failures
        }
        return json
    }
}
