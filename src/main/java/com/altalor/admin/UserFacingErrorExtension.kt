package com.altalor.admin

/** Kept apart from Helpers.kt so the two userFacingError forms get different JVM classes. */
fun Exception.userFacingError(): String = userFacingError(this)
