/*
 * Serializable clipboard-sync capability config; the poll interval and byte limit use snake_case
 * serial names, and any missing field decodes to an empty list or zero.
 */
package com.melrorio.xime.plugin.core.runtime.installer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClipboardSyncCapabilitiesConfig(
    val protocols: List<String> = emptyList(),
    @SerialName("foreground_poll_interval_ms") val foregroundPollIntervalMs: Long = 0,
    @SerialName("max_text_bytes") val maxTextBytes: Int = 0,
)
