package com.melrorio.xime.plugin.core.runtime.installer

import com.melrorio.xime.plugin.core.api.ToolResult
import com.melrorio.xime.plugin.core.model.PluginCapabilities
import kotlin.collections.distinct
import kotlin.ranges.coerceIn

/**
 * Events are trimmed, lowercased, emptied of blanks and de-duplicated, e.g. [" Commit ", "commit",
 * ""] becomes ["commit"].
 */
internal fun CapabilitiesConfig.toModel(): PluginCapabilities {
    return PluginCapabilities(
        emoji = emoji?.let {
            // Zero or negative sizes become null, the same as unset.
            PluginCapabilities.EmojiCapabilities(
                supportsSearch = it.supportsSearch,
                columns = it.columns?.takeIf { c -> c > 0 },
                itemHeightDp = it.itemHeightDp?.takeIf { h -> h > 0 },
            )
        },
        speech = speech?.let {
            // Only "any", in any case, marks all languages as supported.
            PluginCapabilities.SpeechCapabilities(
                inputMode = it.inputMode,
                supportsPartialResults = it.supportsPartialResults,
                requiresNetwork = it.requiresNetwork,
                keepsPunctuation = it.keepsPunctuation,
                supportsAllLanguages = it.languages.equals("any", ignoreCase = true),
            )
        },
        tool = tool?.let {
            // "select" is an alias of "passive". An unknown or missing display maps to null.
            PluginCapabilities.ToolCapabilities(
                display = when (it.display?.lowercase()) {
                    "direct" -> ToolResult.DIRECT
                    "select" -> ToolResult.PASSIVE
                    "passive" -> ToolResult.PASSIVE
                    "live" -> ToolResult.LIVE
                    else -> null
                },
                usesCurrentContextOnly = it.context.equals("field", ignoreCase = true),
            )
        },
        clipboardSync = clipboardSync?.let {
            PluginCapabilities.ClipboardSyncCapabilities(
                protocols = it.protocols.filter(String::isNotBlank),
                foregroundPollIntervalMs = if (it.foregroundPollIntervalMs > 0) {
                    // A positive interval is clamped to 2–60 seconds, e.g. 500 becomes 2000 and
                    // 120000 becomes 60000. Zero or negative becomes 0.
                    it.foregroundPollIntervalMs.coerceIn(2_000L, 60_000L)
                } else {
                    0L
                },
                maxTextBytes = it.maxTextBytes.coerceAtLeast(0),
            )
        },
        backup = backup?.let {
            PluginCapabilities.BackupCapabilities(
                protocols = it.protocols.filter(String::isNotBlank),
            )
        },
        events = events
            .map { it.trim().lowercase() }
            .filter(String::isNotBlank)
            .distinct(),
        candidateTransform = candidateTransform,
        quickSendRead = quickSendRead,
        clipboardRead = clipboardRead,
        contacts = contacts,
        caption = caption,
        offlineTranslate = offlineTranslate,
        japanese = japanese,
    )
}
