/*
 * Renders the layout-management card at the end of the layout choice list. It is a compact
 * PreviewChoiceCard that is never marked selected, calls onManage on click, and takes its preview
 * from OcrCameraPanelLambda8 built with the accent color.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ocr.OcrCameraPanelLambda8

class LayoutManagementItem(
    private val scroll: ChoiceRowScroll,
    private val slideDistance: Float,
    private val slideOffset: Float,
    private val highlight: Color,
    private val accent: Color,
    private val background: Color,
    private val onManage: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The Box applies the modifier from choiceRowSlideIn, driven by the shared scroll object,
        // around the whole card.
        Box(
            modifier = choiceRowSlideIn(scroll = scroll),
        ) {
            // selected is fixed to false, so this card never appears as the current choice.
            PreviewChoiceCard(
                title = "布局管理", selected = false,
                slideDistance, slideOffset,
                highlight, accent, background,
                "profile-layout-management",
                onClick = onManage, compact = true,
                false, null,
                preview = OcrCameraPanelLambda8(14, accent),
            )
        }
    }
}
