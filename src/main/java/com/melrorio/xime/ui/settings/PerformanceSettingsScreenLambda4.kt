/*
 * Adds the performance list's rows in a fixed order: intro, tier section, optional manual levels,
 * load section, optional done button, footer note. Each row receives only the states it uses,
 * while settings, autoProfile and revision go to the tier, manual and load rows alike.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.PerformanceSettings
import kotlinx.coroutines.CoroutineScope

/** Items of the performance settings list; the manual levels only show in manual mode. */
internal fun LazyListScope.performanceSettingsItems(
    context: Context,
    tier: PerformanceTier?,
    verdict: PerformanceTiers.Verdict,
    currentLoad: PerformanceCosts.Load,
    defaultLoad: PerformanceCosts.Load,
    source: PerformanceCosts.Source,
    scope: CoroutineScope,
    manualMode: Boolean,
    onDone: (() -> Unit)?,
    revision: MutableIntState,
    headerState: MutableState<*>,
    settings: MutableState<PerformanceSettings>,
    busyState: MutableState<*>,
    autoProfile: MutableState<Boolean>,
    tierDetailsState: MutableState<*>,
    tierDialogState: MutableState<*>,
    tierMessageState: MutableState<*>,
    loadDetailsState: MutableState<*>
) {
    // headerState also goes to the tier section, so both rows share one header value.
    item { PerformanceIntro(headerState) }
    item {
        // The only row that gets the tier details, dialog and message states.
        PerformanceTierSection(
            currentLoad, defaultLoad, verdict, context, tier, scope, settings, source, busyState,
            manualMode, autoProfile, headerState, revision, tierDetailsState, tierDialogState, tierMessageState
        )
    }
    // The items have no keys, so in automatic mode every later row sits one index earlier.
    if (manualMode) {
        item { PerformanceManualLevels(context, source, settings, autoProfile, revision) }
    }
    item {
        // Only this row gets loadDetailsState.
        PerformanceLoadSection(
            source, currentLoad, scope, context, busyState, settings, manualMode, loadDetailsState,
            autoProfile, revision
        )
    }
    // A null onDone leaves out the button row entirely.
    if (onDone != null) {
        item { PerformanceDoneButton(onDone) }
    }
    // Always the last row, whatever the mode.
    item { PerformanceFooterNote(manualMode) }
}
