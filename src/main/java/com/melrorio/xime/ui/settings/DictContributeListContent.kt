/*
 * Hosts the contribution word list in a LazyColumn and hands all item content to a remembered
 * DictContributeItemsBuilder. The builder is keyed only on the plain inputs. The MutableState
 * holders are passed through and read when the list content is built, so value changes reach the
 * list without recreating the builder.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.DictContribution.Loaded
import com.melrorio.xime.settings.DictContributionRules.Word

internal class DictContributeListContent(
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
    @Composable
    operator fun invoke(values: PaddingValues) {
        // One list state is shared by the gutter modifier and the LazyColumn, so both track the
        // same scroll position.
        val state = rememberLazyListState()
        val modifier = Modifier.settingsGutterScroll(state).fillMaxSize().padding(values)
        // The state holders are not keys: if a caller passed different MutableState instances
        // while these keys stayed equal, the remembered builder would keep using the old ones.
        val spec = remember(words, count, excluded, app) {
            DictContributeItemsBuilder(
                words = words,
                count = count,
                excluded = excluded,
                app = app,
                showBusy = showBusy,
                loaded = loaded,
                error = error,
                selected = selected,
                unchecked = unchecked,
            )
        }
        // The caller's padding values inset the list itself; contentPadding adds 16dp on the sides
        // and 8dp top and bottom inside the scrolling area.
        LazyColumn(
            modifier = modifier,
            state = state,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        ) { spec(this) }
    }
}
