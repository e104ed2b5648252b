/*
 * Loads values on the IO dispatcher and publishes them into two caller-owned MutableState holders,
 * with classId choosing the branch. Most branches make one checkIfDue call with a branch-specific
 * integer and assign the result to state. After withContext returns, that assignment runs back on
 * the calling dispatcher. Branch 1 polls until its condition is met. Branch 5 stores SetupFacts in
 * extraState and seeds state with default SetupAnswers when it is empty. Branch 6 loops until its
 * coroutine is cancelled.
 */
package com.melrorio.xime.ocr

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.model.FuzzyHabit
import com.melrorio.xime.model.SetupAnswers
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.VoiceUse
import com.melrorio.xime.stats.TypingStats
import com.melrorio.xime.ui.settings.refreshImeState
import com.melrorio.xime.update.checkIfDue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * extraState is written only by branches 1, 5 and 6; the other branches touch only state.
 */
private class OcrCameraPanelTask(
    private val context: Context,
    private val extraState: MutableState<Any?>,
    private val state: MutableState<Any?>,
    private val classId: Int
) {
    suspend operator fun invoke() {
        when (classId) {
            0 -> {
                state.value = withContext(Dispatchers.IO) {
                    checkIfDue(context, 2)
                }
            }
            1 -> {
                // Poll once a second until ready or the list is no longer empty
                while (true) {
                    @Suppress("UNCHECKED_CAST")
                    val pair = withContext(Dispatchers.IO) {
                        checkIfDue(context, 12)
                    } as Pair<Boolean, List<*>>
                    val finished = pair.first
                    val modelPath = pair.second
                    // Both states are updated on every pass, so observers see each intermediate
                    // result, not just the final one.
                    extraState.value = finished
                    state.value = modelPath
                    // For example, (false, []) waits a second and retries; (false, [x]) or (true,
                    // []) stops after storing it.
                    if (finished || modelPath.isNotEmpty()) break
                    delay(1000)
                }
            }
            2 -> {
                state.value = withContext(Dispatchers.IO) {
                    checkIfDue(context, 14)
                }
            }
            3 -> {
                state.value = withContext(Dispatchers.IO) {
                    checkIfDue(context, 18)
                }
            }
            4 -> {
                // Stats are only loaded while they are enabled
                state.value = if (TypingStats.isEnabled(context))
                    withContext(Dispatchers.IO) {
                        checkIfDue(context, 19)
                    } else null
            }
            5 -> {
                // Facts are stored before the null check, so extraState is refreshed even when
                // answers already exist.
                extraState.value = withContext(Dispatchers.IO) {
                    checkIfDue(context, 21)
                }
                // Without answers yet, derive defaults from the detected facts
                if (state.value == null) {
                    // Defaults come only from facts just loaded; extraState must hold SetupFacts,
                    // or the cast throws.
                    val facts = extraState.value as SetupFacts
                    // sttEnabled false gives NEVER whatever else is set; with it true and
                    // streaming voice on, tier 1 gives SOMETIMES and tier 2 gives OFTEN.
                    val voice = when {
                        !facts.sttEnabled -> VoiceUse.NEVER
                        facts.streamingVoice && facts.tier != 1 -> VoiceUse.OFTEN
                        else -> VoiceUse.SOMETIMES
                    }
                    // Falls back from the detected scheme to the first offered choice, then to the
                    // fixed id.
                    val biScheme = facts.doublePinyin
                        ?: facts.doublePinyinChoices.firstOrNull()?.id ?: "double_pinyin_flypy"
                    val fuzzySet = FuzzyHabit.entries
                        .filterTo(LinkedHashSet()) { h -> h.fuzzyIds.any { it in facts.fuzzy } }
                    // Arguments are positional; "wubi86" and the empty set are fixed defaults, not
                    // taken from facts.
                    state.value = SetupAnswers(
                        voice,
                        facts.usesT9,
                        facts.usesCaption,
                        facts.typing,
                        biScheme,
                        fuzzySet,
                        facts.keyboard,
                        facts.memorySaver,
                        "wubi86",
                        emptySet(),
                        facts.candidateRightKey,
                    )
                }
            }
            6 -> {
                // Refresh the IME state every half second
                while (true) {
                    refreshImeState(context, extraState, state)
                    // delay is cancellable, so cancelling the coroutine ends this otherwise
                    // endless loop; a throw from refreshImeState ends it too.
                    delay(500)
                }
            }
            else -> {
                state.value = withContext(Dispatchers.IO) {
                    checkIfDue(context, 23)
                }
            }
        }
    }
}
