/*
 * Composes the performance-cost total section from the captured source and load and from the
 * current state. It reads the cost facts, settings and shown-off set, derives the values the
 * section needs, and passes a remembered toggle callback that launches work in the captured scope.
 * Until the cost facts exist, the section gets an empty on set, no load, no T9 model and zero
 * dictionary words.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.PerformanceCosts.Item
import com.melrorio.xime.settings.PerformanceCosts.Load
import com.melrorio.xime.settings.PerformanceCosts.Source
import com.melrorio.xime.settings.PerformanceSettings
import kotlinx.coroutines.CoroutineScope

/** List item showing the total performance cost section. */
class PerformanceSettingsScreenKtExternalSyntheticLambda9(
    val source: Source?,
    val load: Load?,
    val scope: CoroutineScope,
    val context: Context,
    val costFactsState: MutableState<CostFacts?>,
    val settingsState: MutableState<PerformanceSettings>,
    val speechEnabled: Boolean,
    val shownOffState: MutableState<Set<Item>>,
    val autoState: MutableState<*>,
    val version: MutableIntState,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as GapComposer
        val flags = changedArg as Int
        // The body runs unless the flags allow a skip; flags 16 masked with 0x11 give 16, which
        // makes the first argument false.
        if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
            val facts = costFactsState.value
            val on = facts?.on ?: emptySet()
            // The load is only shown once the facts are known.
            val shownLoad = if (facts != null) load else null
            val settings = settingsState.value
            // Voice counts as resident only when speech is enabled and the engine idle minutes are
            // 0: with speech on, 0 minutes gives true and 5 gives false.
            val voiceResident = speechEnabled && settings.speechEngineIdleMinutes == 0
            val t9Model = facts != null && facts.t9Model
            val dictionaryWords = if (facts != null) facts.dictionaryWords else 0
            val shownOff = shownOffState.value
            // The toggle captures scope and context, so it is rebuilt when either instance changes
            // or the slot is empty; otherwise the remembered reference is reused and the section
            // sees a stable callback.
            val changed = composer.changedInstance(scope) or composer.changedInstance(context)
            var toggle = composer.rememberedValue()
            if (changed || toggle === Composer.Empty) {
                // It shares the same state holders this item reads, so any writes made through
                // them show up here on recomposition.
                toggle = PerformanceSettingsContentToggleReference(scope, context, shownOffState, settingsState, autoState, version)
                composer.updateRememberedValue(toggle)
            }
            @Suppress("UNCHECKED_CAST")
            GuideText.PerformanceCostTotalSection(
                source,
                on,
                shownLoad,
                voiceResident,
                t9Model,
                dictionaryWords,
                shownOff,
                toggle as Function2<Item, Boolean, Unit>,
                composer,
                0,
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
