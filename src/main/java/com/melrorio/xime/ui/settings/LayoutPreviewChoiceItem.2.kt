package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.ui.keyboard.NUMBER_PAD_ROWS
import com.melrorio.xime.ui.keyboard.NUMBER_PAD_ROWS_789

private class LayoutPreviewChoiceItem(
    private val items: List<InputLayout>,
    private val selectedId: String,
    private val language: InputLanguage,
    private val numberPadTop789: Boolean,
    private val scroll: ChoiceRowScroll,
    private val revisionDelegate: State<Int>,
    private val width: Dp,
    private val previewHeight: Dp,
    private val containerColor: Color,
    private val contentColor: Color,
    private val accentColor: Color,
    private val itemTagPrefix: String,
    private val onSelect: (InputLayout) -> Unit,
    private val unavailableIds: Set<String>,
    private val unavailableNotes: Map<String, String>,
    private val evenMergedKeys: Boolean,
    private val qwertyPreviewStagger: Float
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items, or this throws.
        val layout = items[index]
        val selected = layout.id == selectedId
        // Read so the item recomposes when the revision changes
        @Suppress("UNUSED_EXPRESSION") revisionDelegate.value
        // Branches on the enum's ordinal rather than its name, so reordering that enum's entries
        // changes which preview each layout kind gets.
        val rows = when (layout.kind.ordinal) {
            // nine-key layout
            1 -> listOf(
                listOf("分词", "ABC", "DEF"),
                listOf("GHI", "JKL", "MNO"),
                listOf("PQRS", "TUV", "WXYZ")
            )
            // number pad
            6 -> if (numberPadTop789) {
                NUMBER_PAD_ROWS_789
            } else {
                NUMBER_PAD_ROWS
            }
            // Japanese kana
            3 -> {
                val kanaKeys = com.melrorio.xime.ui.keyboard.japaneseKanaKeys
                // Keeps the first nine kana keys' center labels in rows of three. Partial windows
                // are kept, so seven keys would give rows of 3, 3 and 1.
                kanaKeys.take(9).map { it.center.label }.windowed(3, 3, true)
            }
            // stroke input
            4 -> listOf(
                listOf("一", "丨", "丿"),
                listOf("丶", "乛", "*"),
                listOf("分词", "，", "。")
            )
            else -> KeysConfigHelper.previewKeyRows(layout, language)
        }
        // Only a custom layout with at least one row width supplies widths. Every other layout
        // previews with null widths.
        val customLayout = CustomKeyboardLayouts
            .find(layout.id)
            ?.takeIf { it.widths.isNotEmpty() }
        // Row indexes past the custom widths fall back to 1f. The lambda is remembered per layout
        // object so it stays the same across recompositions.
        val rowWidths = customLayout?.let { kl ->
            remember(kl) {
                { rowIndex: Int ->
                    if (rowIndex in kl.widths.indices) kl.widths[rowIndex] else 1f
                }
            }
        }
        Box(modifier = choiceRowSlideIn(scroll)) {
            // The click scrolls the row to this layout before reporting the selection.
            PreviewChoiceCard(
                title = layout.displayName,
                selected = selected,
                width = width,
                height = previewHeight,
                containerColor = containerColor,
                contentColor = contentColor,
                accentColor = accentColor,
                itemTag = "$itemTagPrefix${layout.id}",
                onClick = { scrollChoiceRowTo(scroll, layout); onSelect(layout) },
                isUnavailable = layout.id in unavailableIds,
                subtitle = unavailableNotes[layout.id]
            ) {
                KeyboardPreview(
                    rows = rows,
                    layout = layout,
                    evenMergedKeys = evenMergedKeys,
                    qwertyPreviewStagger = qwertyPreviewStagger,
                    contentColor = contentColor,
                    containerColor = containerColor,
                    rowWidths = rowWidths
                )
            }
        }
    }
}
