/*
 * Holds one command's state: id, name and status, optional lifecycle timestamps, error text, and
 * JSON args and result.
 */
package com.altalor.admin

import org.json.JSONObject

data class CommandStatus(
    val id: String,
    val command: String,
    val status: String,
    val createdAt: String?,
    val sentAt: String?,
    val ackAt: String?,
    val startedAt: String?,
    val finishedAt: String?,
    val error: String?,
    val args: JSONObject?,
    val result: JSONObject?,
)
