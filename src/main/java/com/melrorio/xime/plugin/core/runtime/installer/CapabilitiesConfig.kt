/*
 * Holds capability declarations decoded with kotlinx.serialization: optional nested sub-configs
 * for some feature areas, plain boolean switches, and a list of event names.
 */
package com.melrorio.xime.plugin.core.runtime.installer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CapabilitiesConfig(
    val emoji: EmojiCapabilitiesConfig? = null,
    val speech: SpeechCapabilitiesConfig? = null,
    val tool: ToolCapabilitiesConfig? = null,
    @SerialName("clipboard_sync") val clipboardSync: ClipboardSyncCapabilitiesConfig? = null,
    val backup: BackupCapabilitiesConfig? = null,
    val events: List<String> = emptyList(),
    @SerialName("candidate_transform") val candidateTransform: Boolean = false,
    @SerialName("quick_send_read") val quickSendRead: Boolean = false,
    @SerialName("clipboard_read") val clipboardRead: Boolean = false,
    val contacts: Boolean = false,
    val caption: Boolean = false,
    @SerialName("offline_translate") val offlineTranslate: Boolean = false,
    val japanese: Boolean = false,
)
