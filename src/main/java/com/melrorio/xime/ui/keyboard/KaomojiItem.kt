/*
 * Shows a list of kaomoji as a vertical grid of rounded, clickable buttons that fills the
 * available space. KaomojiGrid supplies the size constraints. KaomojiGridBox measures each entry's
 * text once per list and turns those widths into column spans. KaomojiItem draws one button, and
 * KaomojiPickAction builds its click. The picked deque, recent state and onSelect callback are
 * passed unchanged to every button, so all buttons share them.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.theme.KeyShapes
import kotlin.collections.ArrayDeque

/**
 * Grid of kaomoji buttons.
 */
@Composable
internal fun KaomojiGrid(
    kaomoji: List<String>,
    textColor: Color,
    context: Context,
    pager: PagerState,
    picked: ArrayDeque<String>,
    onSelect: (String) -> Unit,
    recent: MutableState<List<String>>
) {
    // BoxWithConstraints exposes maxWidth, which the grid box needs to turn text widths into
    // spans.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
    ) {
        KaomojiGridBox(
            kaomoji = kaomoji,
            textColor = textColor,
            context = context,
            pager = pager,
            picked = picked,
            onSelect = onSelect,
            recent = recent
        )
    }
}

/**
 * LazyVerticalGrid with adaptive columns.
 * Each entry spans as many columns as its measured width needs.
 */
@Composable
private fun BoxWithConstraintsScope.KaomojiGridBox(
    kaomoji: List<String>,
    textColor: Color,
    context: Context,
    pager: PagerState,
    picked: ArrayDeque<String>,
    onSelect: (String) -> Unit,
    recent: MutableState<List<String>>
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // The measuring style is set to 16 sp to match the Text in KaomojiItem; if the two differ, the
    // spans stop matching what is drawn.
    val textStyle =
        (LocalTextStyle.current.merge(TextStyle(fontSize = 16.sp)))
    // Subtracting 8 dp removes the grid's 4 dp start and end content padding, which leaves the
    // width the columns share.
    val maxWidthPx = with(density) { (maxWidth - 8.dp).toPx() }
    val spacingPx = with(density) { 4.dp.toPx() }
    // 14 dp is added to each measured width to make room for the button's horizontal padding of 6
    // dp per side.
    val paddingPx = with(density) { 14.dp.toPx() }
    // Map entry → measured text width (px).
    val widthByKaomoji =
        remember(kaomoji, density, textStyle) {
            // Measuring runs again only when the list, density or style changes; duplicate strings
            // collapse into one map entry.
            kaomoji.associateWith { textMeasurer.measure(it, textStyle).size.width }
        }
    // Adaptive(112.dp) fits as many columns of at least 112 dp as the width allows, and that count
    // becomes maxLineSpan in the span function.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(112.dp),
        contentPadding = PaddingValues(4.dp, 2.dp, 4.dp, 2.dp),
        modifier =
            Modifier.fillMaxSize()
                .testTag("kaomoji-grid"),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each string is its own key, and lazy grid keys must be unique, so the list must not
        // contain the same kaomoji twice.
        items(
                items = kaomoji,
                key = { it },
                span = KaomojiGridSpanSize(maxWidthPx, spacingPx, widthByKaomoji, paddingPx)
            ) { entry ->
                KaomojiItem(
                    text = entry,
                    textColor = textColor,
                    context = context,
                    pager = pager,
                    picked = picked,
                    onSelect = onSelect,
                    recent = recent
                )
            }
    }
}

/**
 * Individual kaomoji item.
 */
@Composable
private fun LazyGridItemScope.KaomojiItem(
    text: String,
    textColor: Color,
    context: Context,
    pager: PagerState,
    picked: ArrayDeque<String>,
    onSelect: (String) -> Unit,
    recent: MutableState<List<String>>
) {
    // Clip comes before background so the tint follows the rounded shape, and clickable comes
    // before padding so the whole button, padding included, reacts to touches.
    Box(
        contentAlignment = Alignment.Center,
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = 40.dp)
                .clip(
                    RoundedCornerShape(
                            KeyShapes.current.radius(8.dp)
                        )
                )
                .background(textColor.copy(alpha = 0.08f))
                .testTag("kaomoji:$text")
                .clickable(
                    onClick =
                        KaomojiPickAction(
                            context = context,
                            face = text,
                            pager = pager,
                            picked = picked,
                            onSelect = onSelect,
                            recent = recent
                        )
                )
                .padding(6.dp, 4.dp)
    ) {
        // Long faces wrap within their spanned width, and the button grows taller than the 40 dp
        // minimum when needed.
        Text(
            text = text,
            fontSize = 16.sp,
            color = textColor,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )
    }
}
