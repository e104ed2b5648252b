package com.melrorio.xime.plugin.core.model

import com.melrorio.xime.plugin.core.api.ToolResult

/** What a plugin declares it can do, normalised from its manifest by CapabilitiesConfig.toModel. */
data class PluginCapabilities(
    val emoji: EmojiCapabilities? = null,
    val speech: SpeechCapabilities? = null,
    val tool: ToolCapabilities? = null,
    val clipboardSync: ClipboardSyncCapabilities? = null,
    val backup: BackupCapabilities? = null,
    val events: List<String> = emptyList(),
    val candidateTransform: Boolean = false,
    val quickSendRead: Boolean = false,
    val clipboardRead: Boolean = false,
    val contacts: Boolean = false,
    val caption: Boolean = false,
    val offlineTranslate: Boolean = false,
    val japanese: Boolean = false,
) {
    /** A speech plugin that recognises every language. */
    val anyLanguage: Boolean get() = speech?.supportsAllLanguages == true

    data class EmojiCapabilities(val supportsSearch: Boolean, val columns: Int?, val itemHeightDp: Int?)

    data class SpeechCapabilities(
        val inputMode: String,
        val supportsPartialResults: Boolean,
        val requiresNetwork: Boolean,
        val keepsPunctuation: Boolean,
        val supportsAllLanguages: Boolean,
    )

    data class ToolCapabilities(val display: ToolResult?, val usesCurrentContextOnly: Boolean)

    data class ClipboardSyncCapabilities(val protocols: List<String>, val foregroundPollIntervalMs: Long, val maxTextBytes: Int)

    data class BackupCapabilities(val protocols: List<String>)
}
