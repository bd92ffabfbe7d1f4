/*
 * Stand-in for the device-management backend (a server that commands the managed phones), which is
 * not rebuilt here: a plain in-memory HTTP + WebSocket server (OkHttp MockWebServer on 127.0.0.1)
 * that answers the API the app's client calls, starting from a seed JSON. State changes as the app
 * calls it and is lost on close(); no phone is ever commanded. Used by the tests and by the README's
 * start command (the AppStart test class). Seed keys: admins, signup_open, needs_bootstrap, devices,
 * commands, gateways, tenant_users, policies, applications, join_requests, enrollments, and
 * fail_paths (["METHOD /path", ...] answer 500, so tests reach error paths through data).
 */
package com.altalor.admin.standin

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class BackendStandIn(seed: JSONObject) : Closeable {
    private val server = MockWebServer()
    private val random = SecureRandom()
    private val admins = seed.objects("admins")
    private val devices = seed.objects("devices")
    private val gateways = seed.objects("gateways")
    private val users = seed.objects("tenant_users")
    private val policies = seed.objects("policies")
    private val applications = seed.objects("applications")
    private val joinRequests = seed.objects("join_requests")
    private val enrollments = seed.objects("enrollments")
    private val commands: MutableMap<String, MutableList<JSONObject>> =
        seed.optJSONObject("commands")?.let { o -> o.keys().asSequence().associateWithTo(HashMap()) { o.objects(it) } }
            ?: HashMap()
    private val failPaths = seed.optJSONArray("fail_paths")?.let { a -> List(a.length()) { a.getString(it) }.toSet() }.orEmpty()
    private val signupOpen = seed.optBoolean("signup_open")
    private val seedNeedsBootstrap = seed.optBoolean("needs_bootstrap")
    private val sessions = HashMap<String, JSONObject>()
    private val codes = HashMap<String, String>()
    private val logs = ArrayList<JSONObject>()
    private val received = ArrayList<JSONObject>()
    private val sockets = ArrayList<WebSocket>()

    /** Base URL without a trailing slash, e.g. "http://127.0.0.1:41234". */
    val url: String get() = "http://127.0.0.1:${server.port}"
    /** E-mail -> last six-digit login code issued for it. */
    val loginCodes: Map<String, String> get() = synchronized(this) { HashMap(codes) }
    /** Each body received on /api/logs/report. */
    val reportedLogs: List<JSONObject> get() = synchronized(this) { ArrayList(logs) }
    /** Each remote_stream_input message received on a remote stream. */
    val inputs: List<JSONObject> get() = synchronized(this) { ArrayList(received) }
    fun commandsFor(deviceId: String): List<JSONObject> = synchronized(this) { ArrayList(commands[deviceId].orEmpty()) }
    /** How many remote streams are open. */
    val openStreams: Int get() = synchronized(this) { sockets.size }

    /** Closes every open remote stream from the server's side, as when a device ends its stream. */
    fun closeStreams(code: Int = 1000, reason: String = "stream ended") =
        synchronized(this) { sockets.toList() }.forEach { it.close(code, reason) }

    fun start(): BackendStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                try { handle(request) } catch (e: Exception) { err(500, "Stand-in error: $e") }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        closeStreams(1001, "stand-in closed")
        server.shutdown()
    }

    private fun handle(req: RecordedRequest): MockResponse = synchronized(this) {
        val path = req.requestUrl!!.encodedPath
        val key = "${req.method} $path"
        if (key in failPaths) return err(500, "Stand-in failure")
        val bytes = req.body.readByteArray()
        val body = runCatching { JSONObject(String(bytes, Charsets.UTF_8)) }.getOrElse { JSONObject() }
        val token = req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        // Sessions here never expire. A token stays valid until logout, or until its admin is
        // deleted or set inactive, because the identity check on the admins list then fails.
        val me = token?.let { sessions[it] }?.takeIf { a -> admins.any { it === a } && a.optBoolean("is_active", true) }
        if (me == null && key !in PUBLIC) return err(401, "Session expired. Sign in again.")
        var id = ""
        fun on(pattern: String): Boolean = match(pattern, key)?.also { id = it.firstOrNull().orEmpty() } != null
        when {
            on("GET /api/health") -> ok("ok", true)
            on("GET /api/admin/bootstrap-status") -> ok("needs_bootstrap", seedNeedsBootstrap || admins.isEmpty())
            on("POST /api/admin/auth/login") -> login(body)
            on("POST /api/admin/auth/verify-code") -> {
                val admin = admins.byEmail(body.optString("email").trim())
                if (admin == null || codes[admin.optString("email")] != body.optString("code").trim()) {
                    err(401, "Wrong or expired code.")
                } else session(admin)
            }
            on("POST /api/admin/auth/logout") -> { sessions.remove(token!!); ok("ok", true) }
            on("POST /api/admin/auth/change-password") -> {
                val new = body.optString("new_password")
                when {
                    body.optString("current_password") != me!!.optString("password") -> err(400, "Current password is wrong.")
                    new != body.optString("confirm_password") -> err(400, "New passwords do not match.")
                    new.length < 10 -> err(400, "Password must be at least 10 characters.")
                    else -> { me.put("password", new); ok("ok", true) }
                }
            }
            on("GET /api/admin/devices") -> ok("devices", JSONArray(devices))
            on("GET /api/admin/devices/*") -> devices.byId(id)?.let { ok("device", it) } ?: notFound("Device")
            on("GET /api/admin/devices/*/commands") ->
                if (devices.byId(id) == null) notFound("Device") else ok("commands", JSONArray(commands[id].orEmpty()))
            on("POST /api/admin/devices/*/commands") -> {
                val device = devices.byId(id) ?: return notFound("Device")
                if (body.optString("command").isBlank()) return err(400, "Missing command.")
                val command = JSONObject().put("id", uuid()).put("command", body.optString("command"))
                    .put("status", "queued").put("created_at", now()).put("args", body.optJSONObject("payload") ?: JSONObject())
                commands.getOrPut(id) { ArrayList() }.add(0, command)
                device.put("latest_command", command)
                ok("command", command)
            }
            on("GET /api/admin/devices/*/remote-stream") ->
                if (devices.byId(id) == null) notFound("Device") else MockResponse().withWebSocketUpgrade(streamListener(id))
            on("GET /api/admin/ws-gateways") -> ok("gateways", JSONArray(gateways))
            on("GET /api/admin/tenant/users") -> ok("users", JSONArray(users))
            on("POST /api/admin/tenant/users") -> {
                if (!EMAIL.matches(body.optString("email").trim())) return err(400, "Enter a valid email address.")
                val user = JSONObject().put("id", uuid()).put("email", body.optString("email").trim())
                    .put("display_name", body.optString("display_name"))
                if (!assignPolicy(user, body.str("policy_id"))) return notFound("Policy")
                users.add(user)
                ok("user", user)
            }
            on("PUT /api/admin/tenant/users/*") -> users.byId(id)?.let { user ->
                if (body.has("email")) user.put("email", body.optString("email").trim())
                if (body.has("display_name")) user.put("display_name", body.optString("display_name"))
                ok("user", user)
            } ?: notFound("User")
            on("POST /api/admin/tenant/users/*/password") -> when {
                users.byId(id) == null -> notFound("User")
                // Only the length is checked. The password is not stored on the user, so a
                // successful call changes nothing.
                body.optString("password").length < 10 -> err(400, "Password must be at least 10 characters.")
                else -> ok("ok", true)
            }
            on("PUT /api/admin/tenant/users/*/policy") -> {
                val user = users.byId(id) ?: return notFound("User")
                if (assignPolicy(user, body.str("policy_id"))) ok("user", user) else notFound("Policy")
            }
            on("DELETE /api/admin/tenant/users/*") -> delete(users, id, "User")
            on("GET /api/admin/tenant/policies") -> ok("policies", JSONArray(policies))
            on("POST /api/admin/tenant/policies") -> {
                if (body.optString("name").isBlank()) return err(400, "Policy name is required.")
                val policy = JSONObject().put("id", uuid()).put("name", body.optString("name").trim())
                    .put("description", body.optString("description")).put("group_count", 0).put("user_count", 0)
                    .put("device_count", 0).put("settings", JSONObject())
                policies.add(policy)
                ok("policy", policy)
            }
            on("PUT /api/admin/tenant/policies/*") -> policies.byId(id)?.let { policy ->
                if (body.has("name")) policy.put("name", body.optString("name").trim())
                if (body.has("description")) policy.put("description", body.optString("description"))
                body.optJSONObject("settings")?.let { policy.put("settings", it) }
                users.filter { it.optString("policy_id") == id }.forEach { it.put("policy_name", policy.optString("name")) }
                ok("policy", policy)
            } ?: notFound("Policy")
            on("DELETE /api/admin/tenant/policies/*") -> {
                users.filter { it.optString("policy_id") == id }.forEach { assignPolicy(it, null) }
                delete(policies, id, "Policy")
            }
            on("GET /api/admin/applications") -> ok("applications", JSONArray(applications))
            on("POST /api/admin/applications/upload") -> upload(req.getHeader("Content-Type").orEmpty(), bytes)
            on("PUT /api/admin/applications/*/policies") -> applications.byId(id)?.let { app ->
                val a = body.optJSONArray("policy_ids") ?: JSONArray()
                ok("application", app.put("policies", policyRefs(List(a.length()) { a.getString(it) })))
            } ?: notFound("Application")
            on("DELETE /api/admin/applications/*") -> delete(applications, id, "Application")
            on("GET /api/admin/admins") -> ok("admins", JSONArray(admins.map { public(it) }))
            on("POST /api/admin/admins") -> {
                val email = body.optString("email").trim()
                val password = body.optString("password")
                val role = body.optString("role", "viewer")
                when {
                    !EMAIL.matches(email) -> err(400, "Enter a valid email address.")
                    admins.byEmail(email) != null -> err(409, "An admin with this email already exists.")
                    password.length < 10 -> err(400, "Password must be at least 10 characters.")
                    role !in ROLES -> err(400, "Unknown role: $role")
                    else -> ok("admin", public(addAdmin(email, password, role, me!!.opt("organization_domain"))))
                }
            }
            on("PUT /api/admin/admins/*") -> admins.byId(id)?.let { admin ->
                body.str("role")?.let { if (it !in ROLES) return err(400, "Unknown role: $it"); admin.put("role", it) }
                if (body.has("is_active") && !body.isNull("is_active")) admin.put("is_active", body.optBoolean("is_active"))
                ok("admin", public(admin))
            } ?: notFound("Admin")
            on("DELETE /api/admin/admins/*") -> delete(admins, id, "Admin")
            on("GET /api/admin/join-requests") -> ok("requests", JSONArray(joinRequests))
            on("POST /api/admin/join-requests/*/approve") -> joinRequests.byId(id)?.let { request ->
                val email = request.optString("email")
                // The approved admin gets a random 16-character password that no reply returns, so
                // that account cannot sign in with a password chosen by anyone.
                if (admins.byEmail(email) == null) addAdmin(email, randomText(16), "operator", me!!.opt("organization_domain"))
                ok("request", request.put("status", "approved"))
            } ?: notFound("Join request")
            on("POST /api/admin/join-requests/*/reject") ->
                joinRequests.byId(id)?.let { ok("request", it.put("status", "rejected")) } ?: notFound("Join request")
            on("GET /api/admin/enrollments") -> ok("enrollments", JSONArray(enrollments))
            on("POST /api/admin/enrollments") -> {
                val enrollment = JSONObject().put("token", randomText(12)).put("status", "active").put("created_at", now())
                enrollments.add(0, enrollment)
                ok("enrollment", enrollment)
            }
            on("POST /api/logs/report") -> {
                logs.add(body)
                ok(JSONObject().put("ok", true).put("received", body.optJSONArray("logs")?.length() ?: 0))
            }
            // Every tile request gets the same single-colour 256x256 PNG, whatever the zoom and
            // coordinates in the path.
            on("GET /api/map/osm/*/*/*") -> MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(TILE_PNG))
            else -> err(404, "Not found: $key")
        }
    }

    private fun login(body: JSONObject): MockResponse {
        val email = body.optString("email").trim()
        val password = body.optString("password")
        val admin = admins.byEmail(email)
        if (admin == null) {
            if (!signupOpen || !EMAIL.matches(email)) return err(401, WRONG_LOGIN)
            val confirm = body.str("confirm_password")?.takeIf { it.isNotEmpty() }
                ?: return ok(JSONObject().put("signup_confirmation_required", true)
                    .put("message", "No admin uses this email yet. Confirm the password to create an account."))
            if (confirm != password) return err(400, "Passwords do not match.")
            addAdmin(email, password, "owner", email.substringAfter('@'))
            // No confirmation link is sent. The new owner admin is already active, without
            // code_required, so the next login with the same password opens a session at once.
            return ok("message", "Check your email for the confirmation link.")
        }
        if (admin.optString("password") != password) return err(401, WRONG_LOGIN)
        if (!admin.optBoolean("is_active", true)) return err(403, "This admin account is disabled.")
        if (admin.optBoolean("code_required")) {
            val code = "%06d".format(random.nextInt(1_000_000))
            codes[admin.optString("email")] = code
            // The code is not e-mailed, although the reply says it was sent. It is only printed to
            // standard output and kept for loginCodes. It never expires and is replaced only by
            // the next login of the same admin, despite the "expired" wording at verify-code.
            println("BackendStandIn: login code for ${admin.optString("email")} is $code")
            return ok(JSONObject().put("code_required", true).put("email", admin.optString("email"))
                .put("message", "Enter the six-digit code sent to your email."))
        }
        return session(admin)
    }

    private fun session(admin: JSONObject): MockResponse {
        val token = uuid()
        sessions[token] = admin
        return ok(JSONObject().put("token", token).put("email", admin.optString("email")).put("role", admin.optString("role"))
            .put("organization_domain", admin.opt("organization_domain") ?: JSONObject.NULL))
    }

    private fun addAdmin(email: String, password: String, role: String, domain: Any?): JSONObject =
        JSONObject().put("id", uuid()).put("email", email).put("password", password).put("role", role)
            .put("is_active", true).put("organization_domain", domain ?: JSONObject.NULL).also { admins.add(it) }

    private fun public(admin: JSONObject) = JSONObject(admin.toString()).apply { remove("password"); remove("code_required") }

    /** False when policyId names no policy; null clears the user's policy. */
    private fun assignPolicy(user: JSONObject, policyId: String?): Boolean {
        val policy = policyId?.let { policies.byId(it) ?: return false }
        user.put("policy_id", policy?.optString("id") ?: JSONObject.NULL)
            .put("policy_name", policy?.optString("name") ?: JSONObject.NULL)
        return true
    }

    private fun policyRefs(ids: List<String>) = JSONArray(ids.mapNotNull { policies.byId(it) }
        .map { JSONObject().put("id", it.optString("id")).put("name", it.optString("name")) })

    /** Multipart body: part "file" (the "<packageName>-<version>.zip" archive) and part "policy_ids" (JSON array text). */
    private fun upload(contentType: String, body: ByteArray): MockResponse {
        val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
        if (!contentType.startsWith("multipart/") || boundary.isEmpty()) return err(400, "Expected multipart/form-data.")
        var fileName: String? = null
        var file: ByteArray? = null
        val policyIds = ArrayList<String>()
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val headers = part.substring(0, headerEnd)
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            when (Regex("\\bname=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)) {
                "file" -> {
                    fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                    file = content
                }
                "policy_ids" -> String(content, Charsets.UTF_8).trim().let { text ->
                    if (text.startsWith("[")) JSONArray(text).let { a -> repeat(a.length()) { policyIds += a.getString(it) } }
                    else if (text.isNotEmpty()) policyIds += text
                }
            }
        }
        val data = file ?: return err(400, "Missing file part.")
        val base = (fileName ?: "application.zip").substringAfterLast('/').removeSuffix(".zip")
        val packageName = base.substringBeforeLast('-')
        val id = uuid()
        // Here version_code is always 1 and label is the package name. download_url names a path
        // with no route in handle, so fetching it gives 404, or 401 without a session.
        val app = JSONObject().put("id", id).put("package_name", packageName).put("label", packageName)
            .put("version_code", 1).put("version_name", base.substringAfterLast('-', "1"))
            .put("sha256", MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) })
            .put("size_bytes", data.size).put("download_url", "$url/api/admin/applications/$id/download")
            .put("policies", policyRefs(policyIds))
        applications.removeAll { it.optString("package_name") == packageName }
        applications.add(app)
        return ok("application", app)
    }

    private fun streamListener(deviceId: String) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val offline = synchronized(this@BackendStandIn) {
                sockets.add(webSocket)
                devices.byId(deviceId)?.optString("connection_status") == "offline"
            }
            if (offline) {
                webSocket.send(JSONObject().put("type", "remote_stream_status").put("status", "offline").toString())
                webSocket.close(1000, "device offline")
                return
            }
            webSocket.send(JSONObject().put("type", "remote_stream_status").put("status", "streaming").put("action", "started").toString())
            webSocket.send(frameMessage())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = runCatching { JSONObject(text) }.getOrNull() ?: return
            when (message.optString("type")) {
                "remote_stream_input" -> {
                    synchronized(this@BackendStandIn) { received.add(message) }
                    webSocket.send(frameMessage())
                }
                "ping" -> webSocket.send(JSONObject().put("type", "pong").toString())
                "remote_stream_stop" -> webSocket.close(1000, "stopped")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(this@BackendStandIn) { sockets.remove(webSocket) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(this@BackendStandIn) { sockets.remove(webSocket) }
        }
    }

    /**
     * Every frame is the same single-colour 64x128 JPEG with all keyguard flags false. One is sent
     * when the stream opens and one after each remote_stream_input message, so the image never
     * reflects the input.
     */
    private fun frameMessage(): String = JSONObject().put("type", "remote_frame").put("frame", JSONObject()
        .put("image_base64", Base64.getEncoder().encodeToString(FRAME_JPEG)).put("image_width", FRAME_WIDTH)
        .put("image_height", FRAME_HEIGHT).put("jpeg_bytes", FRAME_JPEG.size).put("blank_frame_suspected", false)
        .put("keyguard_state", JSONObject().put("keyguard_locked", false).put("device_locked", false)
            .put("secure_credential_configured", false))).toString()

    private fun delete(list: MutableList<JSONObject>, id: String, what: String) =
        if (list.removeAll { it.optString("id") == id }) ok("ok", true) else notFound(what)

    private fun randomText(length: Int) = String(CharArray(length) { ALPHABET[random.nextInt(ALPHABET.length)] })

    companion object {
        private const val WRONG_LOGIN = "Wrong email or password."
        private const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"
        private const val FRAME_WIDTH = 64
        private const val FRAME_HEIGHT = 128
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val ROLES = setOf("owner", "admin", "operator", "viewer")
        private val PUBLIC = setOf("POST /api/admin/auth/login", "POST /api/admin/auth/verify-code",
            "GET /api/admin/bootstrap-status", "GET /api/health")
        private val TILE_PNG: ByteArray by lazy { solidImage("png", 256, 256, 226, 232, 222) }
        private val FRAME_JPEG: ByteArray by lazy { solidImage("jpg", FRAME_WIDTH, FRAME_HEIGHT, 52, 110, 190) }

        fun fromFile(path: String) = BackendStandIn(JSONObject(File(path).readText()))

        private fun now() = Instant.now().toString()
        private fun uuid() = UUID.randomUUID().toString()
        private fun ok(o: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(o.toString())
        private fun ok(key: String, value: Any) = ok(JSONObject().put(key, value))
        private fun err(code: Int, message: String) = ok(JSONObject().put("error", message)).setResponseCode(code)
        private fun notFound(what: String) = err(404, "$what not found.")
        private fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)
        private fun JSONObject.objects(key: String): MutableList<JSONObject> =
            optJSONArray(key)?.let { a -> MutableList(a.length()) { a.getJSONObject(it) } } ?: ArrayList()
        private fun List<JSONObject>.byId(id: String) = firstOrNull { it.optString("id") == id }
        private fun List<JSONObject>.byEmail(email: String) = firstOrNull { it.optString("email").equals(email, ignoreCase = true) }

        /** "GET /a/&#42;/b" against "GET /a/x/b" -> ["x"]; null when it doesn't match. */
        private fun match(pattern: String, key: String): List<String>? {
            val p = pattern.split('/')
            val k = key.split('/')
            if (p.size != k.size) return null
            val ids = ArrayList<String>()
            for (i in p.indices) if (p[i] == "*" && k[i].isNotEmpty()) ids += k[i] else if (p[i] != k[i]) return null
            return ids
        }

        /** A [width] x [height] image of one colour, written as [format] ("png" or "jpg"). */
        private fun solidImage(format: String, width: Int, height: Int, r: Int, g: Int, b: Int): ByteArray {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color(r, g, b); fillRect(0, 0, width, height); dispose() }
            return ByteArrayOutputStream().also { ImageIO.write(image, format, it) }.toByteArray()
        }
    }
}
