package com.melrorio.xime.ui.settings

import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.handwriting.training.TrainingBank
import com.melrorio.xime.handwriting.training.TrainingPrompt

internal data class TrainingUiState(
    val bank: TrainingBank,
    val prompts: List<TrainingPrompt>,
    val index: Int,
    val counts: Map<String, Int>,
    val loading: Boolean,
    /** 自定义 prompt；非 null 时优先显示，不受 deck 索引影响。 */
    val custom: TrainingPrompt?,
    val check: TrainingCheck?,
    val checking: Boolean,
    val personalModel: Boolean?,
    val uploaded: Int,
    val uploading: Boolean,
    val choice: ContributePromptDeck.Choice,
    /** What the last checked attempt of the deck's prompt gave, shown until the next prompt. */
    val result: String? = null,
    /** The same for a custom prompt. */
    val customResult: String? = null,
) {
    /**
     * custom wins over the deck; an index outside prompts gives null rather than throwing.
     */
    val current: TrainingPrompt? get() = custom ?: prompts.getOrNull(index)
    /**
     * Zero when counts is empty.
     */
    val totalSamples: Int get() = counts.values.sum()
}
