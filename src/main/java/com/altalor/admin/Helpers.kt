package com.altalor.admin

import android.content.Context
import android.content.pm.ApplicationInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.cancellation.CancellationException

/** One short message per failure: auth texts as is, the server's text for HTTP errors. */
fun userFacingError(e: Throwable): String = when (e) {
    is AdminAuthenticationException, is AuthRequiredException -> e.message ?: "Please sign in again."
    is BackendHttpException -> e.message ?: "HTTP ${e.code}"
    is UnknownHostException -> "Cannot reach the server: unknown host ${e.message.orEmpty()}".trim()
    is ConnectException -> "Cannot reach the server: connection refused"
    is SocketTimeoutException -> "Cannot reach the server: connection timed out"
    is IOException -> "Cannot reach the server: ${e.message ?: e.javaClass.simpleName}"
    else -> e.message ?: e.javaClass.simpleName
}

private val emailPattern = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

fun isValidEmailInput(email: String): Boolean = emailPattern.matches(email.trim())

/** Base 1024: "512 B", "1.5 KB", "2.0 MB", "1.1 GB". */
fun Long.formatBytes(): String {
    if (this < 1024) return "$this B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = this / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}

private val schemePattern = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")

/** Trims, adds "https://" when no scheme is given and drops trailing slashes; blank stays "". */
fun String.normalizeBackendUrl(): String {
    val url = trim()
    if (url.isEmpty()) return ""
    return (if (schemePattern.containsMatchIn(url)) url else "https://$url").trimEnd('/')
}

/** "just now" under a minute (or in the future), then "5m ago", "3h ago", "2d ago"; unparsable text is returned as is. */
fun relativeGatewayHeartbeatLabel(lastSeenAt: String): String {
    val seen = runCatching { Instant.parse(lastSeenAt.trim()) }
        .recoverCatching { OffsetDateTime.parse(lastSeenAt.trim()).toInstant() }
        .getOrNull() ?: return lastSeenAt
    val seconds = Duration.between(seen, Instant.now()).seconds
    return when {
        seconds < 60 -> "just now"
        seconds < 3_600 -> "${seconds / 60}m ago"
        seconds < 86_400 -> "${seconds / 3_600}h ago"
        else -> "${seconds / 86_400}d ago"
    }
}

/** Runs block; every Exception but cancellation becomes Result.failure. */
suspend fun <T> captureSync(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

/** Same as captureSync, for the tenant fetches of syncData. */
suspend fun <T> syncDataCaptureSync(block: suspend () -> T): Result<T> = captureSync(block)

/** Installed apps other than this one, system apps only when asked, sorted by label ignoring case. */
suspend fun listInstalledExportApps(context: Context, includeSystem: Boolean): List<InstalledExportApp> =
    withContext(Dispatchers.IO) {
        val packageManager = context.packageManager
        packageManager.getInstalledApplications(0)
            .filter { it.packageName != context.packageName }
            .map { info ->
                InstalledExportApp(
                    packageName = info.packageName,
                    label = info.loadLabel(packageManager).toString().ifBlank { info.packageName },
                    isSystem = info.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0,
                )
            }
            .filter { includeSystem || !it.isSystem }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
    }

/**
 * Zips the app's base and split APKs into a temp file in cacheDir. Returns the upload name
 * "<package>-<versionName or versionCode>.zip" and the file; the caller deletes the file.
 */
suspend fun Context.buildInstalledAppArchive(packageName: String): Pair<String, File> =
    withContext(Dispatchers.IO) {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val appInfo = packageInfo.applicationInfo ?: packageManager.getApplicationInfo(packageName, 0)
        val version = packageInfo.versionName?.takeIf { it.isNotBlank() } ?: packageInfo.longVersionCode.toString()
        val sources = (listOfNotNull(appInfo.sourceDir) + appInfo.splitSourceDirs.orEmpty()).distinct().map(::File)
        check(sources.isNotEmpty()) { "No APK files found for $packageName" }
        val archive = File.createTempFile("export-", ".zip", cacheDir)
        try {
            ZipOutputStream(archive.outputStream().buffered()).use { zip ->
                val names = mutableSetOf<String>()
                sources.forEachIndexed { index, source ->
                    val name = if (names.add(source.name)) source.name else "${index}_${source.name}"
                    zip.putNextEntry(ZipEntry(name))
                    source.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        } catch (e: Exception) {
            archive.delete()
            throw e
        }
        "$packageName-$version.zip" to archive
    }
