/*
 * Carries an update check result: availability, version code and name, and APK URL.
 */
package com.altalor.admin

data class AppUpdate(
    val available: Boolean,
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
)
