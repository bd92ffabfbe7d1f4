package com.altalor.admin

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the "devices" array of a devices response; a missing array gives an empty list. A device
 * without one of its required keys throws JSONException.
 */
fun parseDevices(json: JSONObject): List<Device> = json.optJSONArray("devices").mapObjects(::parseDevice)

internal fun <T> JSONArray?.mapObjects(parse: (JSONObject) -> T): List<T> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }.map(parse)

// Optional keys: missing or JSON null both read as null.
private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

private fun JSONObject.optIntOrNull(key: String): Int? =
    if (isNull(key)) null else (opt(key) as? Number)?.toInt() ?: optString(key).trim().toIntOrNull()

private fun JSONObject.optLongOrNull(key: String): Long? =
    if (isNull(key)) null else (opt(key) as? Number)?.toLong() ?: optString(key).trim().toLongOrNull()

private fun JSONObject.optDoubleOrNull(key: String): Double? =
    if (isNull(key)) null else (opt(key) as? Number)?.toDouble() ?: optString(key).trim().toDoubleOrNull()

private fun JSONObject.optBooleanOrNull(key: String): Boolean? =
    if (isNull(key)) null else opt(key) as? Boolean ?: optString(key).trim().lowercase().toBooleanStrictOrNull()

private fun JSONObject.optObjectOrNull(key: String): JSONObject? = if (isNull(key)) null else optJSONObject(key)

private fun JSONObject.optArrayOrNull(key: String): JSONArray? = if (isNull(key)) null else optJSONArray(key)

internal fun parseSession(json: JSONObject): AdminSession = AdminSession(
    token = json.getString("token"),
    email = json.getString("email"),
    role = json.getString("role"),
    organizationDomain = json.optStringOrNull("organization_domain"),
)

internal fun parseCommand(json: JSONObject): CommandStatus = CommandStatus(
    id = json.getString("id"),
    command = json.getString("command"),
    status = json.getString("status"),
    createdAt = json.optStringOrNull("created_at"),
    sentAt = json.optStringOrNull("sent_at"),
    ackAt = json.optStringOrNull("ack_at"),
    startedAt = json.optStringOrNull("started_at"),
    finishedAt = json.optStringOrNull("finished_at"),
    error = json.optStringOrNull("error"),
    args = json.optObjectOrNull("args"),
    result = json.optObjectOrNull("result"),
)

private fun parseLocationSource(json: JSONObject): DeviceLocationSource {
    val method = json.optStringOrNull("method").orEmpty()
    return DeviceLocationSource(
        method = method,
        label = json.optStringOrNull("label") ?: method,
        lat = json.optDoubleOrNull("lat"),
        lon = json.optDoubleOrNull("lon"),
        accuracyM = json.optDoubleOrNull("accuracy_m"),
        provider = json.optStringOrNull("provider"),
        status = json.optStringOrNull("status"),
        timeAt = json.optStringOrNull("time_at"),
    )
}

internal fun parseDevice(json: JSONObject): Device = Device(
    id = json.getString("id"),
    manufacturer = json.getString("manufacturer"),
    model = json.getString("model"),
    androidRelease = json.optStringOrNull("android_release"),
    sdkInt = json.optIntOrNull("sdk_int"),
    stableDeviceId = json.optStringOrNull("stable_device_id"),
    imei = json.optStringOrNull("imei"),
    serialNumber = json.optStringOrNull("serial_number"),
    deviceName = json.optStringOrNull("device_name"),
    marketingModelName = json.optStringOrNull("marketing_model_name"),
    knoxVersion = json.optStringOrNull("knox_version"),
    organizationName = json.optStringOrNull("organization_name"),
    organizationDomain = json.optStringOrNull("organization_domain"),
    assignedUserName = json.optStringOrNull("assigned_user_name"),
    assignedUserEmail = json.optStringOrNull("assigned_user_email"),
    policyId = json.optStringOrNull("policy_id"),
    policyName = json.optStringOrNull("policy_name"),
    connectionStatus = json.getString("connection_status"),
    wsConnected = json.optBooleanOrNull("ws_connected"),
    wsConnectedAt = json.optStringOrNull("ws_connected_at"),
    wsDisconnectedAt = json.optStringOrNull("ws_disconnected_at"),
    lastWsSeenAt = json.optStringOrNull("last_ws_seen_at"),
    wsGatewayId = json.optStringOrNull("ws_gateway_id"),
    wsGatewayDisplayName = json.optStringOrNull("ws_gateway_display_name"),
    wsGatewayPublicBaseUrl = json.optStringOrNull("ws_gateway_public_base_url"),
    wsGatewayRegion = json.optStringOrNull("ws_gateway_region"),
    remoteStreamUrl = json.optStringOrNull("remote_stream_url"),
    batteryPercent = json.optIntOrNull("battery_percent"),
    batteryStatus = json.optStringOrNull("battery_status"),
    knoxStatus = json.optStringOrNull("knox_status"),
    appUsage = json.optArrayOrNull("app_usage"),
    appUsageTotal = json.optArrayOrNull("app_usage_total"),
    appUsageAccessGranted = json.optBooleanOrNull("app_usage_access_granted"),
    appUsageCollectionStatus = json.optStringOrNull("app_usage_collection_status"),
    screenMotion = json.optObjectOrNull("screen_motion"),
    gatewayNetwork = json.optObjectOrNull("gateway_network"),
    agentVersion = json.optStringOrNull("agent_version"),
    agentVersionCode = json.optStringOrNull("agent_version_code"),
    screenIsInteractive = json.optBooleanOrNull("screen_is_interactive"),
    lastInteractiveChangeAt = json.optStringOrNull("last_interactive_change_at"),
    lastBatteryStatusChangeAt = json.optStringOrNull("last_battery_status_change_at"),
    lastInVehicleAtMs = json.optLongOrNull("last_in_vehicle_at_ms"),
    lastRunningAtMs = json.optLongOrNull("last_running_at_ms"),
    lastStillAtMs = json.optLongOrNull("last_still_at_ms"),
    lastWalkingAtMs = json.optLongOrNull("last_walking_at_ms"),
    installedApps = json.optArrayOrNull("installed_apps"),
    lat = json.optDoubleOrNull("lat"),
    lon = json.optDoubleOrNull("lon"),
    locationProvider = json.optStringOrNull("location_provider"),
    lastSeenAt = json.optStringOrNull("last_seen_at"),
    locationTimeAt = json.optStringOrNull("location_time_at"),
    locationUpdatedAt = json.optStringOrNull("location_updated_at"),
    cellMcc = json.optIntOrNull("cell_mcc"),
    cellMnc = json.optIntOrNull("cell_mnc"),
    cellLac = json.optIntOrNull("cell_lac"),
    cellCid = json.optIntOrNull("cell_cid"),
    cellLocationLat = json.optDoubleOrNull("cell_location_lat"),
    cellLocationLon = json.optDoubleOrNull("cell_location_lon"),
    cellLocationAccuracyM = json.optDoubleOrNull("cell_location_accuracy_m"),
    cellLocationSource = json.optStringOrNull("cell_location_source"),
    cellLocationError = json.optStringOrNull("cell_location_error"),
    locationSources = json.optArrayOrNull("location_sources").mapObjects(::parseLocationSource),
    gpsCellDistanceM = json.optDoubleOrNull("gps_cell_distance_m"),
    latestCommand = json.optObjectOrNull("latest_command")?.let(::parseCommand),
)

internal fun parseGateway(json: JSONObject): AdminWsGateway = AdminWsGateway(
    id = json.getString("id"),
    displayName = json.optStringOrNull("display_name"),
    region = json.optStringOrNull("region"),
    publicBaseUrl = json.optStringOrNull("public_base_url"),
    status = json.optStringOrNull("status") ?: "unknown",
    desiredState = json.optStringOrNull("desired_state") ?: "unknown",
    publicEnabled = json.optBooleanOrNull("public_enabled") ?: false,
    meshEnabled = json.optBooleanOrNull("mesh_enabled") ?: false,
    activeConnections = json.optIntOrNull("active_connections") ?: 0,
    assignedDevices = json.optIntOrNull("assigned_devices") ?: 0,
    freshDevices = json.optIntOrNull("fresh_devices") ?: 0,
    lastSeenAt = json.optStringOrNull("last_seen_at"),
)

internal fun parseTenantUser(json: JSONObject): TenantUser = TenantUser(
    id = json.getString("id"),
    email = json.getString("email"),
    displayName = json.optStringOrNull("display_name").orEmpty(),
    policyId = json.optStringOrNull("policy_id"),
    policyName = json.optStringOrNull("policy_name"),
)

internal fun parsePolicy(json: JSONObject): TenantPolicy = TenantPolicy(
    id = json.getString("id"),
    name = json.getString("name"),
    description = json.optStringOrNull("description"),
    groupCount = json.optIntOrNull("group_count") ?: 0,
    userCount = json.optIntOrNull("user_count") ?: 0,
    deviceCount = json.optIntOrNull("device_count") ?: 0,
    settings = json.optObjectOrNull("settings") ?: JSONObject(),
)

internal fun parseApplication(json: JSONObject): ManagedApplication = ManagedApplication(
    id = json.getString("id"),
    packageName = json.getString("package_name"),
    label = json.optStringOrNull("label"),
    versionCode = json.optLongOrNull("version_code") ?: 0L,
    versionName = json.optStringOrNull("version_name"),
    sha256 = json.optStringOrNull("sha256").orEmpty(),
    sizeBytes = json.optLongOrNull("size_bytes") ?: 0L,
    downloadUrl = json.optStringOrNull("download_url").orEmpty(),
    policies = json.optArrayOrNull("policies").mapObjects {
        ApplicationPolicyRef(id = it.getString("id"), name = it.optStringOrNull("name").orEmpty())
    },
)

internal fun parseAdmin(json: JSONObject): AdminUser = AdminUser(
    id = json.getString("id"),
    email = json.getString("email"),
    role = json.getString("role"),
    isActive = json.optBooleanOrNull("is_active") ?: true,
)

internal fun parseJoinRequest(json: JSONObject): AdminJoinRequest = AdminJoinRequest(
    id = json.getString("id"),
    email = json.getString("email"),
    status = json.optStringOrNull("status") ?: "pending",
    confirmedAt = json.optStringOrNull("confirmed_at"),
)

internal fun parseEnrollment(json: JSONObject): Enrollment = Enrollment(
    token = json.getString("token"),
    status = json.getString("status"),
    createdAt = json.optStringOrNull("created_at"),
    usedAt = json.optStringOrNull("used_at"),
    deviceId = json.optStringOrNull("device_id"),
)
