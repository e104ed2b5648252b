/*
 * Holds the values the cost-total section needs and, when invoked inside composition, passes them
 * to PerformanceCostTotalSection unchanged and in constructor order, so that composable decides
 * what gets rendered.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

import com.melrorio.xime.settings.PerformanceCosts.Load
import com.melrorio.xime.settings.PerformanceCosts.Source

internal class PerformanceCostNoteLambda4(
    private val source: Source?,
    private val selectedIds: Set<String>,
    private val load: Load?,
    private val t9Enabled: Boolean,
    private val voiceEnabled: Boolean,
    private val dictionaryCount: Int,
    private val enabledIds: Set<String>,
    private val onToggle: (String, Boolean) -> Unit
) {
    @Composable
    operator fun invoke() {
        PerformanceCostTotalSection(
            source,
            selectedIds,
            load,
            t9Enabled,
            voiceEnabled,
            dictionaryCount,
            enabledIds,
            onToggle
        )
    }
}
