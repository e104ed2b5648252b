/*
 * Fills a BoxWithConstraints with a scrollable LazyColumn of side symbols and labels, sizing each
 * row from the box's maximum height. The box scope is tracked in the $changed bits like an
 * ordinary argument, and the row height and list content are derived from it. The content builder,
 * LazyListScopeLambda, is remembered so the list keeps the same content object until one of its
 * inputs changes.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

class StrokeSideSymbolsLambda(
    private val symbols: List<NinePadSymbolDef>,
    private val labels: List<NinePadLabelDef>,
    private val onSymbolClick: (String) -> Unit,
    private val onLabelClick: (String) -> Unit,
    private val accentColor: Color,
    private val baseColor: Color,
    private val secondaryColor: Color,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$BoxWithConstraints`: BoxWithConstraintsScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        var dirty = `$changed`
        if ((dirty and 6) == 0) {
            // As with any tracked argument, 4 marks the scope as different from the last call and
            // 2 as the same. The skip test below uses the same masks as the swipe overlay.
            dirty = dirty or if (`$composer`.changed(`$this$BoxWithConstraints`)) 4 else 2
        }
        if (`$composer`.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            // Four symbol rows fit into the visible height.
            val symbolHeight = `$this$BoxWithConstraints`.maxHeight / 4f
            // The list state is remembered at this position, so the scroll offset survives
            // recomposition. The same object drives both the list and drawSideRail.
            val lazyState = rememberLazyListState()
            // The builder is keyed on all eight inputs, including symbolHeight. For example, a
            // maxHeight of 240.dp gives 60.dp rows; shrinking it to 200.dp gives 50.dp rows and a
            // new builder.
            val content =
                remember(symbols, labels, symbolHeight, onSymbolClick, onLabelClick, accentColor, baseColor, secondaryColor) {
                    LazyListScopeLambda(symbols, labels, symbolHeight, onSymbolClick, onLabelClick, accentColor, baseColor, secondaryColor)
                }

            LazyColumn(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .testTag("stroke-side-symbols")
                        .drawSideRail(lazyState, baseColor.copy(alpha = 0.35f)),
                state = lazyState,
                verticalArrangement = Arrangement.spacedBy(0.dp),
                content = content,
            )
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
