package com.altalor.admin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/** A non-2xx answer other than 401; the message is the server's error text or "HTTP <code>". */
internal class BackendHttpException(val code: Int, message: String) : IOException(message)

/** Opens the connection on Dispatchers.IO, runs block and always disconnects. */
suspend fun <T> withAdminHttpConnection(url: URL, block: (HttpURLConnection) -> T): T =
    withContext(Dispatchers.IO) {
        val connection = url.openConnection() as HttpURLConnection
        try {
            block(connection)
        } finally {
            connection.disconnect()
        }
    }

/** The text as one URL path segment. */
internal fun String.pathSegment(): String = URLEncoder.encode(this, "UTF-8").replace("+", "%20")

/**
 * Reads a JSON answer. 401 means wrong credentials on login paths ([credentials]) and a rejected
 * token everywhere else.
 */
private fun HttpURLConnection.readJsonResponse(credentials: Boolean): JSONObject {
    val code = responseCode
    val stream = if (code in 200..299) inputStream else errorStream
    val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
    if (code in 200..299) return if (text.isBlank()) JSONObject() else JSONObject(text)
    val error = runCatching { JSONObject(text).optString("error") }.getOrNull()?.takeIf { it.isNotBlank() }
    throw when {
        code == 401 && credentials -> error?.let(::AdminAuthenticationException) ?: AdminAuthenticationException()
        code == 401 -> AuthRequiredException(error ?: "Session expired. Please sign in again.")
        else -> BackendHttpException(code, error ?: "HTTP $code")
    }
}

private suspend fun requestJson(
    backendUrl: String,
    path: String,
    token: String?,
    method: String = "GET",
    body: JSONObject? = null,
    credentials: Boolean = false,
): JSONObject = withAdminHttpConnection(URL(backendUrl.trim().trimEnd('/') + path)) { connection ->
    connection.requestMethod = method
    connection.connectTimeout = 15_000
    connection.readTimeout = 30_000
    connection.setRequestProperty("Accept", "application/json")
    if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
    if (body != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
    }
    connection.readJsonResponse(credentials)
}

suspend fun fetchBootstrapStatus(backendUrl: String): Boolean =
    requestJson(backendUrl, "/api/admin/bootstrap-status", null).optBoolean("needs_bootstrap", false)

/** Signs in, or starts a signup when confirmPassword is given; see AdminAuthResult for the outcomes. */
suspend fun loginOrSignupAdmin(backendUrl: String, email: String, password: String, confirmPassword: String?): AdminAuthResult {
    val body = JSONObject().put("email", email).put("password", password)
    if (confirmPassword != null) body.put("confirm_password", confirmPassword)
    val json = requestJson(backendUrl, "/api/admin/auth/login", null, "POST", body, credentials = true)
    return AdminAuthResult(
        session = if (json.has("token")) parseSession(json) else null,
        message = json.optString("message").takeIf { it.isNotBlank() },
        codeRequired = json.optBoolean("code_required", false),
        signupConfirmationRequired = json.optBoolean("signup_confirmation_required", false),
        email = json.optString("email").takeIf { it.isNotBlank() },
    )
}

suspend fun verifyAdminLoginCode(backendUrl: String, email: String, code: String): AdminSession =
    parseSession(requestJson(backendUrl, "/api/admin/auth/verify-code", null, "POST", JSONObject().put("email", email).put("code", code), credentials = true))

suspend fun logoutAdmin(backendUrl: String, token: String) {
    requestJson(backendUrl, "/api/admin/auth/logout", token, "POST", JSONObject())
}

suspend fun changeOwnAdminPassword(backendUrl: String, adminToken: String, currentPassword: String, newPassword: String, confirmPassword: String) {
    val body = JSONObject().put("current_password", currentPassword).put("new_password", newPassword).put("confirm_password", confirmPassword)
    requestJson(backendUrl, "/api/admin/auth/change-password", adminToken, "POST", body)
}

suspend fun fetchDevicesJson(backendUrl: String, token: String): JSONObject =
    requestJson(backendUrl, "/api/admin/devices", token)

private suspend fun fetchDevice(backendUrl: String, adminToken: String?, deviceId: String): Device =
    parseDevice(requestJson(backendUrl, "/api/admin/devices/${deviceId.pathSegment()}", adminToken).getJSONObject("device"))

/** Commands come newest first, as the server sends them. */
suspend fun fetchDeviceCommands(backendUrl: String, adminToken: String?, deviceId: String): List<CommandStatus> =
    requestJson(backendUrl, "/api/admin/devices/${deviceId.pathSegment()}/commands", adminToken)
        .optJSONArray("commands").mapObjects(::parseCommand)

suspend fun sendDeviceCommand(backendUrl: String, adminToken: String?, deviceId: String, command: String, payload: JSONObject? = null): CommandStatus {
    val body = JSONObject().put("command", command)
    if (payload != null) body.put("payload", payload)
    return parseCommand(requestJson(backendUrl, "/api/admin/devices/${deviceId.pathSegment()}/commands", adminToken, "POST", body).getJSONObject("command"))
}

suspend fun refreshCommands(backendUrl: String, adminToken: String?, currentDevice: MutableState<Device>, commands: MutableState<List<CommandStatus>>) {
    commands.value = fetchDeviceCommands(backendUrl, adminToken, currentDevice.value.id)
}

suspend fun refreshDevice(backendUrl: String, adminToken: String?, currentDevice: MutableState<Device>) {
    currentDevice.value = fetchDevice(backendUrl, adminToken, currentDevice.value.id)
}

suspend fun refreshDevice(backendUrl: String, adminToken: String, device: Device, currentDevice: MutableState<Device?>) {
    currentDevice.value = fetchDevice(backendUrl, adminToken, device.id)
}

suspend fun fetchWsGateways(backendUrl: String, adminToken: String): List<AdminWsGateway> =
    requestJson(backendUrl, "/api/admin/ws-gateways", adminToken).optJSONArray("gateways").mapObjects(::parseGateway)

suspend fun fetchTenantUsers(backendUrl: String, adminToken: String): List<TenantUser> =
    requestJson(backendUrl, "/api/admin/tenant/users", adminToken).optJSONArray("users").mapObjects(::parseTenantUser)

suspend fun createTenantUser(backendUrl: String, adminToken: String, userEmail: String, displayName: String, password: String, policyId: String?): TenantUser {
    val body = JSONObject().put("email", userEmail).put("display_name", displayName).put("password", password)
        .put("policy_id", policyId ?: JSONObject.NULL)
    return parseTenantUser(requestJson(backendUrl, "/api/admin/tenant/users", adminToken, "POST", body).getJSONObject("user"))
}

suspend fun updateTenantUser(backendUrl: String, adminToken: String, userId: String, userEmail: String, displayName: String): TenantUser {
    val body = JSONObject().put("email", userEmail).put("display_name", displayName)
    return parseTenantUser(requestJson(backendUrl, "/api/admin/tenant/users/${userId.pathSegment()}", adminToken, "PUT", body).getJSONObject("user"))
}

suspend fun updateTenantUserPassword(backendUrl: String, adminToken: String, userId: String, password: String) {
    requestJson(backendUrl, "/api/admin/tenant/users/${userId.pathSegment()}/password", adminToken, "POST", JSONObject().put("password", password))
}

suspend fun updateTenantUserPolicy(backendUrl: String, adminToken: String, userId: String, policyId: String): TenantUser =
    parseTenantUser(
        requestJson(backendUrl, "/api/admin/tenant/users/${userId.pathSegment()}/policy", adminToken, "PUT", JSONObject().put("policy_id", policyId))
            .getJSONObject("user")
    )

suspend fun deleteTenantUser(backendUrl: String, adminToken: String, userId: String) {
    requestJson(backendUrl, "/api/admin/tenant/users/${userId.pathSegment()}", adminToken, "DELETE")
}

suspend fun fetchTenantPolicies(backendUrl: String, adminToken: String): List<TenantPolicy> =
    requestJson(backendUrl, "/api/admin/tenant/policies", adminToken).optJSONArray("policies").mapObjects(::parsePolicy)

suspend fun createTenantPolicy(backendUrl: String, adminToken: String, name: String, description: String): TenantPolicy =
    parseTenantPolicyResponse(
        requestJson(backendUrl, "/api/admin/tenant/policies", adminToken, "POST", JSONObject().put("name", name).put("description", description))
    )

/** settings is sent only when not null; the server then keeps the stored settings. */
suspend fun updateTenantPolicy(backendUrl: String, adminToken: String, policyId: String, name: String, description: String, settings: JSONObject?): TenantPolicy {
    val body = JSONObject().put("name", name).put("description", description)
    if (settings != null) body.put("settings", settings)
    return parseTenantPolicyResponse(requestJson(backendUrl, "/api/admin/tenant/policies/${policyId.pathSegment()}", adminToken, "PUT", body))
}

private fun parseTenantPolicyResponse(json: JSONObject): TenantPolicy = parsePolicy(json.getJSONObject("policy"))

suspend fun deleteTenantPolicy(backendUrl: String, adminToken: String, policyId: String) {
    requestJson(backendUrl, "/api/admin/tenant/policies/${policyId.pathSegment()}", adminToken, "DELETE")
}

suspend fun fetchApplications(backendUrl: String, adminToken: String): List<ManagedApplication> =
    requestJson(backendUrl, "/api/admin/applications", adminToken).optJSONArray("applications").mapObjects(::parseApplication)

/**
 * Streams a multipart upload: part "policy_ids" (JSON array text) and part "file". onProgress gets
 * the file bytes written so far and the file size after each chunk; onSent runs once the whole body
 * is written, before the answer is read. Both run on the I/O thread.
 */
suspend fun uploadApplicationFile(
    baseUrl: String,
    adminToken: String,
    fileName: String,
    file: File,
    mimeType: String,
    policies: List<String>,
    onProgress: (sent: Long, total: Long) -> Unit,
    onSent: () -> Unit,
): ManagedApplication = withAdminHttpConnection(URL(baseUrl.trim().trimEnd('/') + "/api/admin/applications/upload")) { connection ->
    val boundary = "----AltalorAdmin${UUID.randomUUID().toString().replace("-", "")}"
    val safeName = fileName.replace("\"", "%22").replace("\r", "").replace("\n", "")
    val head = (
        "--$boundary\r\nContent-Disposition: form-data; name=\"policy_ids\"\r\n\r\n${JSONArray(policies)}\r\n" +
            "--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$safeName\"\r\n" +
            "Content-Type: $mimeType\r\n\r\n"
        ).toByteArray(Charsets.UTF_8)
    val tail = "\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8)
    val total = file.length()
    connection.requestMethod = "POST"
    connection.connectTimeout = 15_000
    connection.readTimeout = 120_000
    connection.doOutput = true
    connection.setRequestProperty("Accept", "application/json")
    connection.setRequestProperty("Authorization", "Bearer $adminToken")
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
    connection.setFixedLengthStreamingMode(head.size + total + tail.size)
    connection.outputStream.use { output ->
        output.write(head)
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            var sent = 0L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                sent += read
                onProgress(sent, total)
            }
        }
        output.write(tail)
        output.flush()
    }
    onSent()
    parseApplication(connection.readJsonResponse(credentials = false).getJSONObject("application"))
}

suspend fun updateApplicationPolicies(backendUrl: String, adminToken: String, applicationId: String, policyIds: List<String>): ManagedApplication =
    parseApplication(
        requestJson(backendUrl, "/api/admin/applications/${applicationId.pathSegment()}/policies", adminToken, "PUT", JSONObject().put("policy_ids", JSONArray(policyIds)))
            .getJSONObject("application")
    )

suspend fun deleteApplication(backendUrl: String, adminToken: String, applicationId: String, uninstallOnDevices: Boolean) {
    requestJson(backendUrl, "/api/admin/applications/${applicationId.pathSegment()}?uninstall_on_devices=$uninstallOnDevices", adminToken, "DELETE")
}

suspend fun fetchAdminUsers(backendUrl: String, adminToken: String): List<AdminUser> =
    requestJson(backendUrl, "/api/admin/admins", adminToken).optJSONArray("admins").mapObjects(::parseAdmin)

suspend fun createAdminUser(backendUrl: String, adminToken: String, email: String, password: String, role: String): AdminUser {
    val body = JSONObject().put("email", email).put("password", password).put("role", role)
    return parseAdmin(requestJson(backendUrl, "/api/admin/admins", adminToken, "POST", body).getJSONObject("admin"))
}

/** Only the non-null fields are sent. */
suspend fun updateAdminUser(backendUrl: String, adminToken: String, userId: String, role: String?, active: Boolean?): AdminUser {
    val body = JSONObject()
    if (role != null) body.put("role", role)
    if (active != null) body.put("is_active", active)
    return parseAdmin(requestJson(backendUrl, "/api/admin/admins/${userId.pathSegment()}", adminToken, "PUT", body).getJSONObject("admin"))
}

suspend fun deleteAdminUser(backendUrl: String, adminToken: String, userId: String) {
    requestJson(backendUrl, "/api/admin/admins/${userId.pathSegment()}", adminToken, "DELETE")
}

suspend fun fetchAdminJoinRequests(backendUrl: String, adminToken: String): List<AdminJoinRequest> =
    requestJson(backendUrl, "/api/admin/join-requests", adminToken).optJSONArray("requests").mapObjects(::parseJoinRequest)

suspend fun approveAdminJoinRequest(backendUrl: String, adminToken: String, requestId: String): AdminJoinRequest =
    parseJoinRequest(requestJson(backendUrl, "/api/admin/join-requests/${requestId.pathSegment()}/approve", adminToken, "POST", JSONObject()).getJSONObject("request"))

suspend fun rejectAdminJoinRequest(backendUrl: String, adminToken: String, requestId: String): AdminJoinRequest =
    parseJoinRequest(requestJson(backendUrl, "/api/admin/join-requests/${requestId.pathSegment()}/reject", adminToken, "POST", JSONObject()).getJSONObject("request"))

suspend fun fetchEnrollments(backendUrl: String, adminToken: String): List<Enrollment> =
    requestJson(backendUrl, "/api/admin/enrollments", adminToken).optJSONArray("enrollments").mapObjects(::parseEnrollment)

suspend fun createEnrollment(backendUrl: String, adminToken: String): Enrollment =
    parseEnrollment(requestJson(backendUrl, "/api/admin/enrollments", adminToken, "POST", JSONObject()).getJSONObject("enrollment"))

/** Times GET {backendUrl}/api/health; the score is the elapsed milliseconds, null on any failure. */
@Suppress("UNUSED_PARAMETER")
suspend fun measureAdminGatewayBackend(gateway: AdminWsGateway, backendUrl: String): AdminGatewayProbeResult? =
    try {
        val url = URL(backendUrl.trim().trimEnd('/') + "/api/health")
        val elapsedMs = withAdminHttpConnection(url) { connection ->
            connection.connectTimeout = 5_000
            connection.readTimeout = 5_000
            val start = System.nanoTime()
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code")
            connection.inputStream.use { it.readBytes() }
            (System.nanoTime() - start) / 1_000_000
        }
        AdminGatewayProbeResult(backendUrl, url.host, elapsedMs)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }

/**
 * Loads the 3x3 zoom-15 tiles around the centre; tiles that fail are left out. centerX/centerY are
 * the centre's pixel position inside the centre tile (0..256).
 */
suspend fun loadMapTileSet(backendUrl: String, token: String?, centerLat: Double, centerLon: Double): MapTileSet {
    val zoom = 15
    val n = 1 shl zoom
    val latRad = centerLat.coerceIn(-85.05112878, 85.05112878) * PI / 180.0
    val x = (centerLon + 180.0) / 360.0 * n
    val y = (1.0 - ln(tan(latRad) + 1.0 / cos(latRad)) / PI) / 2.0 * n
    val tx = floor(x).toInt().coerceIn(0, n - 1)
    val ty = floor(y).toInt().coerceIn(0, n - 1)
    val offsets = (-1..1).flatMap { dy -> (-1..1).map { dx -> dx to dy } }.filter { (_, dy) -> ty + dy in 0 until n }
    val tiles = coroutineScope {
        offsets.map { (dx, dy) ->
            async { loadMapTile(backendUrl, zoom, Math.floorMod(tx + dx, n), ty + dy, token.orEmpty(), dx, dy) }
        }.awaitAll().filterNotNull()
    }
    return MapTileSet(tiles, (x - tx) * 256.0, (y - ty) * 256.0)
}
