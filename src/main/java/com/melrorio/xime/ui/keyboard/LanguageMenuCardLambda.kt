/*
 * Captures the arguments of LanguageMenuCard so the card can be rendered later through a plain
 * composable invoke, forwarding each value unchanged and in constructor order.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.SchemaInfo

class LanguageMenuCardLambda(
    private val schemas: List<SchemaInfo>,
    private val selectedId: String,
    private val width: Dp,
    private val height: Dp,
    private val itemHeight: Dp,
    private val config: FrostedGlassConfig,
    private val enabled: Boolean,
    private val state: ScrollState,
    private val onViewportChanged: (Rect) -> Unit,
    private val onSelect: (String) -> Unit,
    private val modifier: Modifier,
) {
    /**
     * Must run inside a composition. The scroll state and callbacks are passed by reference, so
     * scrolling and selections still reach whoever created them.
     */
    @Composable
    operator fun invoke() {
        LanguageMenuCard(
            schemas,
            selectedId,
            width,
            height,
            itemHeight,
            config,
            enabled,
            state,
            onViewportChanged,
            onSelect,
            modifier,
        )
    }

}
