/*
 * Builds the lazy list for the dictionary contribution screen. It emits a stats header, then
 * status blocks driven by the busy, error and loaded states, one keyed row per word, and a
 * maintenance footer. State values are read each time invoke runs, so the same builder instance
 * can be kept while the list still follows current state.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContribution.Loaded
import com.melrorio.xime.settings.DictContributionRules.Word

internal class DictContributeItemsBuilder(
    private val words: java.util.ArrayList<Word>,
    private val count: Int,
    private val excluded: java.util.ArrayList<Word>,
    private val app: Context,
    private val showBusy: MutableState<Boolean>,
    private val loaded: MutableState<Loaded?>,
    private val error: MutableState<String?>,
    private val selected: MutableState<Set<Word>>,
    private val unchecked: MutableState<Set<Word>>,
) {
    operator fun invoke(scope: LazyListScope) {
        scope.schemeStatsHeader()
        // The busy notice appears only before anything has loaded; once content exists, busy shows
        // through the rows being disabled instead.
        if (showBusy.value && loaded.value == null) scope.schemeBusyNotice()
        error.value?.let { msg -> scope.schemeInfoPanel(msg) }
        loaded.value?.let { content ->
            if (words.isEmpty()) scope.schemeEmptyNotice(count) else scope.schemeDismissedCard(excluded, words, content)
        }

        // Keys tie each row's state to its word when the list reorders or shrinks.
        scope.items(words, key = { it.key }) { word ->
            val checked = word !in unchecked.value
            Column {
                // With countText empty, the row's subtitle is the pinyin alone.
                DictContributeWordSection(
                    word = word,
                    countText = "",
                    checked = checked,
                    busy = showBusy,
                    unchecked = unchecked,
                    app = app,
                    excluded = selected,
                )(this)
            }
        }

        // The footer only appears when count is positive.
        if (count > 0) scope.schemeMaintenanceFooter(app, showBusy, unchecked, count)
    }
}
