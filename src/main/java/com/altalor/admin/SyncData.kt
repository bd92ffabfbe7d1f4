/*
 * Refreshes every admin list for the signed-in session in one pass. syncData captures the session
 * and backend URL, runs eight fetch parts concurrently, and wraps each in syncPart so that one
 * failure becomes a Result instead of cancelling the rest. The results are applied only if the
 * session is unchanged. Next comes the auth check, and only after it the device cache write,
 * status text and sync time. Cancellation is rethrown by syncPart, so cancelling the caller still
 * stops every part.
 */
package com.altalor.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Twenty-four-hour clock time with seconds, used for lastSync.
 */
private val lastSyncFormat = DateTimeFormatter.ofPattern("HH:mm:ss")

/**
 * Loads every list of the admin screen in parallel. A failed part is reported in status and leaves
 * its list as it was; a rejected token (AuthRequiredException) ends the session. status and lastSync
 * are written only, so callers may hold them as MutableState<String> or MutableState<String?>.
 */
suspend fun syncData(
    context: Context,
    session: MutableState<AdminSession?>,
    backendUrl: MutableState<String>,
    devices: MutableState<List<Device>>,
    devicesLoadedFromServer: MutableState<Boolean>,
    showingCachedDevices: MutableState<Boolean>,
    status: MutableState<in String>,
    lastSync: MutableState<in String>,
    prefs: SharedPreferences,
    wsGateways: MutableState<List<AdminWsGateway>>,
    tenantUsers: MutableState<List<TenantUser>>,
    tenantPolicies: MutableState<List<TenantPolicy>>,
    applications: MutableState<List<ManagedApplication>>,
    adminUsers: MutableState<List<AdminUser>>,
    adminJoinRequests: MutableState<List<AdminJoinRequest>>,
    enrollments: MutableState<List<Enrollment>>,
) {
    // Without a session, nothing is fetched or changed.
    val currentSession = session.value ?: return
    // Read once, so every part, the cache write and the error upload use the same URL, even if the
    // field changes mid-sync.
    val syncBackendUrl = backendUrl.value
    // Declared outside and assigned inside coroutineScope; each is assigned exactly once, after
    // its await.
    val devicesResult: Result<JSONObject>
    val gatewaysResult: Result<List<AdminWsGateway>>
    val usersResult: Result<List<TenantUser>>
    val policiesResult: Result<List<TenantPolicy>>
    val applicationsResult: Result<List<ManagedApplication>>
    val adminsResult: Result<List<AdminUser>>
    val joinRequestsResult: Result<List<AdminJoinRequest>>
    val enrollmentsResult: Result<List<Enrollment>>
    // coroutineScope returns only after all eight children finish; a throwable that syncPart does
    // not catch cancels the siblings and propagates.
    coroutineScope {
        // The devices part returns raw JSON; it is parsed after the session check.
        val devicesPart = async { syncPart { DevicesDeferred(syncBackendUrl, currentSession)(this) } }
        val gatewaysPart = async { syncPart { WsGatewaysDeferred(syncBackendUrl, currentSession)(this) } }
        val usersPart = async { syncPart { tenantUsersDeferred(syncBackendUrl, currentSession) } }
        val policiesPart = async { syncPart { tenantPoliciesDeferred(syncBackendUrl, currentSession) } }
        val applicationsPart = async {
            // These two parts also receive this scope and a captureSync wrapper for the block they
            // run.
            syncPart { applicationsDeferred(this, syncBackendUrl, currentSession) { block -> captureSync(block) } }
        }
        val adminsPart = async {
            syncPart { adminUsersDeferred(this, syncBackendUrl, currentSession) { block -> captureSync(block) } }
        }
        val joinRequestsPart = async { syncPart { JoinRequestsDeferred(syncBackendUrl, currentSession)(this) } }
        val enrollmentsPart = async { syncPart { EnrollmentsDeferred(syncBackendUrl, currentSession)(this) } }
        // All parts already run in parallel, so the await order only fixes the order of
        // assignment.
        devicesResult = devicesPart.await()
        gatewaysResult = gatewaysPart.await()
        usersResult = usersPart.await()
        policiesResult = policiesPart.await()
        applicationsResult = applicationsPart.await()
        adminsResult = adminsPart.await()
        joinRequestsResult = joinRequestsPart.await()
        enrollmentsResult = enrollmentsPart.await()
    }
    // A logout or another sign-in during the sync makes these results stale.
    if (session.value != currentSession) return

    // Devices are parsed here, so a malformed payload counts as a failed part too.
    val parsedDevices = devicesResult.mapCatching { payload -> payload to parseDevices(payload) }
    // Filled in the order of the applyTo calls below, which is also the order of the status text
    // and of the auth search.
    val failures = mutableListOf<Pair<String, Throwable>>()
    fun <T> Result<T>.applyTo(label: String, onSuccess: (T) -> Unit) {
        fold(onSuccess) { failures += label to it }
    }
    // The payload half of the pair is ignored here; it is used later only for the cache.
    parsedDevices.applyTo("Devices") { (_, list) ->
        devices.value = list
        devicesLoadedFromServer.value = true
        // A server load replaces any cached list being shown.
        showingCachedDevices.value = false
    }
    gatewaysResult.applyTo("Gateways") { wsGateways.value = it }
    usersResult.applyTo("Users") { tenantUsers.value = it }
    policiesResult.applyTo("Policies") { tenantPolicies.value = it }
    applicationsResult.applyTo("Applications") { applications.value = it }
    adminsResult.applyTo("Administrators") { adminUsers.value = it }
    joinRequestsResult.applyTo("Join requests") { adminJoinRequests.value = it }
    enrollmentsResult.applyTo("Enrollments") { enrollments.value = it }

    // The first auth failure in the Devices-to-Enrollments order supplies the message.
    val authFailure = failures.firstOrNull { it.second is AuthRequiredException }?.second
    // Lists from parts that succeeded have already been applied and stay as set; the device cache
    // and sync time are not updated.
    if (authFailure != null) {
        // The token was rejected: the saved login keys go, as in logoutAndClearSession.
        prefs.edit()
            .remove("token")
            .remove("email")
            .remove("role")
            .remove("organization_domain")
            .apply()
        session.value = null
        status.value = authFailure.message ?: "Session expired. Sign in again."
        return
    }

    // The cache is written only when the devices part parsed, and off the main thread.
    parsedDevices.onSuccess { (payload, list) ->
        withContext(Dispatchers.IO) {
            DeviceCache.save(context, syncBackendUrl, currentSession, payload, list.size)
        }
    }
    // Example: all parts succeed with 12 devices, giving "Synced 12 devices". If only Users and
    // Policies fail, the status is "Users: <error>; Policies: <error>".
    status.value = if (failures.isEmpty()) {
        "Synced ${devices.value.size} devices"
    } else {
        failures.joinToString("; ") { (label, error) -> "$label: ${userFacingError(error)}" }
    }
    // Device-local time; it is set even when some parts failed.
    lastSync.value = LocalTime.now().format(lastSyncFormat)
    // Runs on every sync that reaches this point, with the session's token.
    ErrorLogger.syncErrors(context, syncBackendUrl, currentSession.token)
}

/** Turns an exception thrown by a part into its failed Result, so the other parts go on. */
private suspend fun <T> syncPart(block: suspend () -> Result<T>): Result<T> =
    try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so that cancellation of the scope still reaches the caller rather than becoming
        // a failed Result.
        throw e
    } catch (e: Exception) {
        // Only Exception is caught; an Error still escapes and cancels the sibling parts.
        Result.failure(e)
    }
