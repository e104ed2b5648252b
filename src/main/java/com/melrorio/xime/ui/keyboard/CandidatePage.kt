/*
 * Draws the expanded candidate page as one row: a left rail of pinyin options or symbols above the
 * single-character filter key, a lazy grid of candidates or associations, and a right rail of
 * collapse, page, delete and enter keys. Everything shown is read from CandidatePageState, and
 * each tap goes to CandidatePageCallbacks. One grid state is shared by the page arrows, the
 * external scroll events and the arrows' fade. PageKey draws every rail key, and RailIcon wraps it
 * for the icon-only ones.
 */
@file:JvmName("CandidatePageKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed as listItemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.KeyboardReturn
import androidx.compose.material.icons.filled.KeyboardDoubleArrowUp
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Widths the expanded page's rails take from the letter keyboard below, so they line up with its keys. */
data class CandidateQwertyGeometry(
    val columns: Int,
    val modeFraction: Float,
    val enterFraction: Float,
    val deleteFraction: Float,
    val split: Boolean,
)

/**
 * The expanded candidate page: the pinyin options and the single-character filter on the left, the
 * engine's candidates (their comments under them where they fit; or, with none, the associations)
 * in a grid, and on the right collapse, page up and down, delete and enter. [scrollEvents] pages
 * the grid (a positive number forward).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CandidatePage(
    state: CandidatePageState,
    callbacks: CandidatePageCallbacks,
    modifier: Modifier,
    scrollEvents: Flow<*>,
    onDismiss: () -> Unit,
) {
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    /**
     * Pages by the number of items laid out right now. With item 10 first and 12 visible, forward
     * goes to 22 and back goes to -2, clamped to 0. If nothing is laid out, it still moves by one
     * item.
     */
    fun page(forward: Boolean) {
        scope.launch {
            val shown = gridState.layoutInfo.visibleItemsInfo.size.coerceAtLeast(1)
            val first = gridState.firstVisibleItemIndex
            gridState.animateScrollToItem((if (forward) first + shown else first - shown).coerceAtLeast(0))
        }
    }
    /**
     * Keyed on the flow, so a new flow restarts the collection. An amount of 3 pages forward and
     * -1 or 0 pages back. A value that is not a Number pages forward.
     */
    LaunchedEffect(scrollEvents) {
        scrollEvents.collect { amount -> page((amount as? Number)?.toInt()?.let { it > 0 } ?: true) }
    }
    /**
     * With no candidates the grid shows associations, so an index in texts matches whichever list
     * the click callbacks receive.
     */
    val associations = state.candidates.isEmpty()
    val texts = if (associations) state.associationCandidates else state.candidates.map { it.text }
    val railColor = state.keyBackgroundColor
    Row(
        modifier.background(state.backgroundColor).padding(horizontal = 8.dp).padding(bottom = state.bottomPaddingDp.dp)
            .testTag("candidate-page"),
    ) {
        Column(
            Modifier.fillMaxHeight().width(56.dp).padding(vertical = 6.dp).testTag("candidate-left-rail"),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Symbols take the place of pinyin options when present. A tap then commits the symbol
            // itself rather than selecting an index, and no row is highlighted.
            val options = state.railSymbols ?: state.railPinyinOptions
            // Weight 3 against the filter key's weight 1 gives the list about three quarters of
            // the rail's height after spacing.
            LazyColumn(Modifier.fillMaxWidth().weight(3f)) {
                listItemsIndexed(options) { index, option ->
                    val selected = state.railSymbols == null && index == state.railSelectedPinyinIndex
                    PageKey(
                        {
                            if (state.railSymbols != null) callbacks.onCommitText?.invoke(option)
                            else callbacks.onRailPinyinSelect?.invoke(index)
                        },
                        if (selected) state.railAccentColor else railColor,
                        Modifier.fillMaxWidth().height(40.dp).padding(vertical = 2.dp),
                    ) { androidx.compose.material3.Text(option, color = state.textColor, fontSize = 14.sp, maxLines = 1) }
                }
            }
            val onFilter = callbacks.onToggleSingleCharFilter
            // The spacer keeps the same weight as the filter key, so the option list is the same
            // height with or without the filter.
            if (onFilter == null) {
                Spacer(Modifier.weight(1f))
            } else {
                // An active filter is shown by a faint tint of the text colour instead of the rail
                // colour.
                PageKey(
                    onFilter, if (state.singleCharFilter) state.textColor.copy(alpha = 0.28f) else railColor,
                    Modifier.weight(1f).fillMaxWidth().testTag("expanded-filter-key"),
                ) { Text("单", color = state.textColor) }
            }
        }
        Spacer(Modifier.width(8.dp))
        // The constraints give the grid's available width, which decides whether comments fit. The
        // 20 passed on matches the 20 sp candidate text.
        BoxWithConstraints(Modifier.weight(1f).fillMaxHeight()) {
            // A candidate's comment (a gloss among them) shows under it where the grid is wide enough, or as set.
            val showComments = candidateCommentsVisible(maxWidth.value, LocalDensity.current.fontScale, 20f, rememberCandidateCommentsAllowed())
            // Adaptive cells fit as many columns of at least 64 dp as the width allows. For
            // example, 300 dp gives four columns of 75 dp.
            LazyVerticalGrid(GridCells.Adaptive(64.dp), Modifier.fillMaxSize(), gridState) {
                // In association mode takeUnless yields null, so holding an association has no
                // long-press action.
                itemsIndexed(texts) { index, text ->
                    Box(
                        Modifier.height(48.dp)
                            .combinedClickable(
                                onLongClick = callbacks.onCandidateLongPress?.takeUnless { associations }?.let { { it(index) } },
                                onClick = {
                                    if (associations) callbacks.onAssociationSelect?.invoke(index)
                                    else callbacks.onCandidateSelect(index)
                                },
                            )
                            .testTag("expanded-candidate:$index"),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            androidx.compose.material3.Text(text, color = state.textColor, fontSize = 20.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The comment is looked up by position in candidates. In association
                            // mode it is never shown, whatever that lookup returns.
                            val comment = state.candidates.getOrNull(index)?.comment.orEmpty()
                            if (showComments && !associations && comment.isNotEmpty()) {
                                androidx.compose.material3.Text(comment, color = state.textColor.copy(alpha = 0.6f), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(
            Modifier.fillMaxHeight().width(56.dp).padding(vertical = 6.dp).testTag("candidate-right-rail"),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Without a collapse callback the key falls back to the page's own onDismiss.
            RailIcon(Icons.Default.KeyboardDoubleArrowUp, "收起", state, "expanded-collapse") {
                (callbacks.onCollapse ?: onDismiss)()
            }
            // An arrow with nothing more that way fades.
            PageKey({ page(false) }, railColor, Modifier.weight(1f).fillMaxWidth().testTag("expanded-page-previous")) {
                // The fade state is read from the same grid state that page() scrolls, so it
                // updates as the grid moves.
                PageArrowIcon(true, state.textColor, gridState.canScrollBackward, 24.dp)
            }
            PageKey({ page(true) }, railColor, Modifier.weight(1f).fillMaxWidth().testTag("expanded-page-next")) {
                PageArrowIcon(false, state.textColor, gridState.canScrollForward, 24.dp)
            }
            // A null delete callback leaves the key visible and tappable, but a tap does nothing.
            RailIcon(Icons.Default.Backspace, "删除", state, "expanded-delete-key", callbacks.onDelete)
            PageKey(
                { callbacks.onEnter?.invoke() }, railColor,
                Modifier.weight(1f).fillMaxWidth().testTag("expanded-enter-key"),
            ) {
                // An empty enter label falls back to the return icon.
                if (state.enterKeyText.isEmpty()) Icon(Icons.Default.KeyboardReturn, "回车", tint = state.textColor)
                else Text(state.enterKeyText, color = state.textColor, fontSize = 14.sp, maxLines = 1)
            }
        }
    }
}

/**
 * Every right-rail key takes weight 1, so the five keys split the rail's height equally.
 */
@Composable
private fun ColumnScope.RailIcon(
    icon: ImageVector,
    description: String,
    state: CandidatePageState,
    tag: String,
    onClick: (() -> Unit)?,
) {
    PageKey({ onClick?.invoke() }, state.keyBackgroundColor, Modifier.weight(1f).fillMaxWidth().testTag(tag)) {
        Icon(icon, description, tint = state.textColor)
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PageKey(
    onClick: () -> Unit,
    background: Color,
    modifier: Modifier,
    label: @Composable BoxScope.() -> Unit,
) {
    // Clipping comes before the background and the click handler, so both the fill and the press
    // feedback stay inside the rounded corners.
    Box(
        modifier.clip(RoundedCornerShape(8.dp)).background(background).combinedClickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { label() }
}
