package com.altalor.admin

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Probes all candidate gateway backends in parallel; failed probes are dropped. */
suspend fun probeAdminGatewayBackends(
    candidates: List<Pair<AdminWsGateway, String>>,
): List<AdminGatewayProbeResult> =
    coroutineScope {
        // Results keep candidate order minus null probes; an exception from one probe cancels the
        // rest.
        candidates.map { (gateway, backendUrl) -> async { measureAdminGatewayBackend(gateway, backendUrl) } }.awaitAll().filterNotNull()
    }
