/*
 * Lays out the performance settings body as one lazy column that fills the screen, spaces its rows
 * 16 dp apart and creates the only state it owns, the list's scroll state. Every other argument,
 * shared mutable states included, goes unchanged to performanceSettingsItems, which decides the
 * rows and their order.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.PerformanceSettings
import kotlinx.coroutines.CoroutineScope

/** Scaffold body of the performance settings: one scrolling list inside the settings gutter. */
@Composable
internal fun PerformanceSettingsList(
    innerPadding: PaddingValues,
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
    // One instance serves both settingsGutterScroll and the LazyColumn's state, so the modifier
    // and the list work from the same scroll position.
    val listState = rememberSettingsSearchListState()
    // The scaffold's inner padding comes first and the 16 dp horizontal padding second, so they
    // add up: an inner start padding of 24 dp gives a 40 dp start inset for every row.
    LazyColumn(
        modifier = Modifier
            .settingsGutterScroll(listState)
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 16.dp),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Arguments are passed by name and not read here; the states are read and written only
        // inside the rows, so they must be the screen's own instances for changes to reach it.
        performanceSettingsItems(
            context = context,
            tier = tier,
            verdict = verdict,
            currentLoad = currentLoad,
            defaultLoad = defaultLoad,
            source = source,
            scope = scope,
            manualMode = manualMode,
            onDone = onDone,
            revision = revision,
            headerState = headerState,
            settings = settings,
            busyState = busyState,
            autoProfile = autoProfile,
            tierDetailsState = tierDetailsState,
            tierDialogState = tierDialogState,
            tierMessageState = tierMessageState,
            loadDetailsState = loadDetailsState
        )
    }
}
