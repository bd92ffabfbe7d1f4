/*
 * Packages a device, a completion callback, a snapshot list and map and two states as a function
 * of Composer? and Int; invoke forwards the nine captured values, then both arguments, to
 * lambda615.
 */
package com.altalor.admin

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda615(
    private val device: Device,
    private val onDone: () -> Unit,
    private val list: SnapshotStateList<String>,
    private val scope: CoroutineScope,
    private val first: String,
    private val second: String,
    private val state0: MutableState<String?>,
    private val map: SnapshotStateMap<String, String>,
    private val state1: MutableState<Boolean>,
) : Function2<Composer?, Int, Unit> {
    /**
     * The snapshot list and map are passed by reference, so edits made to them reach every reader
     * of the same instances.
     */
    override operator fun invoke(
        p1: Composer?,
        p2: Int,
    ) = lambda615(
        device,
        onDone,
        list,
        scope,
        first,
        second,
        state0,
        map,
        state1,
        p1,
        p2,
    )
}
