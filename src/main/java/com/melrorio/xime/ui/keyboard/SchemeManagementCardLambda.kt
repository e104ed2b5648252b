/*
 * Renders one lazy-list item: a fixed, outlined scheme card inside a Box whose modifier comes from
 * GuideText.choiceRowSlideIn(scroll). Colors, padding and the click handler are captured at
 * construction.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.ui.settings.ChoiceRowScroll
import com.melrorio.xime.ui.settings.GuideText

class SchemeManagementCardLambda(
    private val scroll: ChoiceRowScroll,
    private val textColor: Color,
    private val borderColor: Color,
    private val highlightColor: Color,
    private val horizontalPadding: Dp,
    private val verticalPadding: Dp,
    private val onClick: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Called by the lazy list with its item scope. The scope itself is unused, and $changed
     * decides whether the card is emitted again or the earlier output is kept.
     */
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // 0x11 masks the force bit (bit 0) and bit 4. With $changed = 16 the first argument is
        // false and the composer may skip; with 17 or 0 it is true and the card is rebuilt.
        if (`$composer`.shouldExecute((`$changed` and 0x11) != 16, `$changed` and 1)) {
            Box(
                modifier = GuideText.choiceRowSlideIn(scroll),
                contentAlignment = Alignment.TopStart,
            ) {
                // Everything except colors, padding and onClick is fixed here, so every instance
                // draws the same outlined card; the test tag lets UI tests locate it.
                GuideText.SchemeTextCard(
                    title = "方案管理",
                    subtitle = "",
                    active = false,
                    testTag = "profile-scheme-management",
                    textColor = textColor,
                    borderColor = borderColor,
                    highlightColor = highlightColor,
                    outlined = true,
                    horizontalPadding = horizontalPadding,
                    verticalPadding = verticalPadding,
                    onClick = onClick,
                )
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
