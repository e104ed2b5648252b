/*
 * Builds the cards of a settings layout picker. LayoutPreviewChoiceRowItem is the per-index
 * content of a lazy list. It looks up the layout at that index and derives preview key rows from
 * the layout kind: fixed grids, number-pad rows, kana labels or KeysConfigHelper. For custom
 * layouts it also resolves per-row widths, then hands everything to PreviewChoiceCard and
 * KeyboardPreview. LayoutPreviewChoiceItem is a card made of a preview box over a divider and a
 * one-line label, with selection, click role and an unavailable state layered into the box.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.ui.keyboard.NUMBER_PAD_ROWS
import com.melrorio.xime.ui.keyboard.NUMBER_PAD_ROWS_789

/**
 * The card is as wide as width, while height applies only to the preview box, so the total card
 * height also includes the divider and the label row.
 */
private class LayoutPreviewChoiceItem(
    private val contentColor: Color,
    private val backgroundColor: Color,
    private val accentColor: Color,
    private val selected: Boolean,
    private val clickable: Boolean,
    private val height: Dp,
    private val useGlassEdge: Boolean,
    private val showUnavailable: Boolean,
    private val unavailableText: String,
    private val width: Dp,
    private val onClick: () -> Unit,
    private val testTag: String,
    private val label: String,
    private val content: @Composable BoxScope.() -> Unit,
) {
    @Composable
    operator fun invoke() {
        val radius = 14.dp
        Column(
            modifier =
                (if (useGlassEdge) liquidGlassEdge(radius) else Modifier)
                    .width(width)
                    .testTag(testTag)
                    .then(
                        if (clickable) {
                                // A clickable card is announced as a plain button with no selected
                                // state, so the checkmark is the only sign of selection in this
                                // mode.
                                Modifier.clickable(
                                    role = Role.Button,
                                    onClick = onClick
                                )
                            } else {
                                // Otherwise the card acts as a radio button that carries selected
                                // in its semantics; both branches call the same onClick.
                                Modifier.selectable(
                                    selected = selected,
                                    role = Role.RadioButton,
                                    onClick = onClick
                                )
                            }
                    ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().height(height).padding(4.dp),
                contentAlignment = Alignment.Center
            ) {
                if (showUnavailable) {
                    // The preview is faded to 25% alpha, and the note is drawn after it in the
                    // same Box, so the note sits on top of the faded content.
                    Box(Modifier.fillMaxSize().alpha(0.25f), contentAlignment = Alignment.Center) { content() }
                    GuideText.UnavailableNote(
                        note = unavailableText,
                        tint = contentColor,
                        modifier = Modifier.testTag("$testTag:note")
                    )
                } else content()
                // The checkmark is drawn last in the Box, so it stays above both the preview and
                // any unavailable note, pinned to the top-end corner.
                if (selected) {
                    Icon(
                        imageVector = Icons.Outlined.CheckCircle,
                        contentDescription = "已选中",
                        modifier = Modifier.align(Alignment.TopEnd).size(14.dp),
                        tint = accentColor
                    )
                }
            }
            HorizontalDivider(
                color = contentColor.copy(alpha = 0.22f),
                modifier = Modifier.testTag("$testTag:divider")
            )
            // When selected, the label row is tinted with the accent over the background colour;
            // on a near-black background the row keeps the plain background colour.
            val rowBg =
                if (selected) {
                    if (GuideText.isNearBlack(backgroundColor)) {
                        backgroundColor
                    } else {
                        // Worked example: a red accent (1,0,0) at 16% over a white background
                        // gives R = 1 and G = B = 0.84, a light pink.
                        accentColor.copy(alpha = 0.16f).compositeOver(backgroundColor)
                    }
                } else Color.Transparent
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier =
                    Modifier.fillMaxWidth()
                        .background(rowBg, RectangleShape)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                // The weight(1f) makes the text fill the row, so centring applies across the full
                // card width. Long labels are cut to one line with an ellipsis, and an unavailable
                // card dims its label to 55% alpha.
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = if (showUnavailable) contentColor.copy(alpha = 0.55f) else contentColor,
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            }
        }
    }
}

/**
 * Implements the composable item-content function type of a lazy list, so an instance can be
 * passed directly where a LazyItemScope.(Int) -> Unit content block is expected.
 */
private class LayoutPreviewChoiceRowItem(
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
        // The index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
        val layout = items[index]
        // Selection is by id equality, so at most the layouts whose id equals selectedId show as
        // selected.
        val selected = layout.id == selectedId
        // Read so the item recomposes when the revision changes
        @Suppress("UNUSED_EXPRESSION") revisionDelegate.value
        // The branch is picked by the enum ordinal rather than the constant, so reordering
        // LayoutKind changes which grid a kind gets. Any ordinal not listed falls through to
        // KeysConfigHelper.previewKeyRows.
        val rows = when (layout.kind.ordinal) {
            // nine-key layout
            1 -> listOf(
                listOf("分词", "ABC", "DEF"),
                listOf("GHI", "JKL", "MNO"),
                listOf("PQRS", "TUV", "WXYZ")
            )
            // number pad
            6 -> if (numberPadTop789) {
                // numberPadTop789 chooses between the two number-pad row sets, so the preview
                // follows the same setting as the pad itself.
                NUMBER_PAD_ROWS_789
            } else {
                NUMBER_PAD_ROWS
            }
            // Japanese kana
            3 -> {
                val kanaKeys = com.melrorio.xime.ui.keyboard.japaneseKanaKeys
                // Takes the first nine kana keys' centre labels and splits them into rows of
                // three. Because partial windows are kept, seven keys would give rows of 3, 3 and
                // 1.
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
        // A custom layout only counts here if it lists at least one row width; otherwise rowWidths
        // stays null and the preview gets no width function.
        val customLayout = CustomKeyboardLayouts
            .find(layout.id)
            ?.takeIf { it.widths.isNotEmpty() }
        // Keyed on the custom layout object, so the lambda is rebuilt only when that object
        // changes. Rows past the widths list fall back to 1f; for example, widths [1.2, 1.0] give
        // 1f for row index 3.
        val rowWidths = customLayout?.let { kl ->
            remember(kl) {
                { rowIndex: Int ->
                    if (rowIndex in kl.widths.indices) kl.widths[rowIndex] else 1f
                }
            }
        }
        // The card sits in a Box whose modifier comes from the shared ChoiceRowScroll state passed
        // to every item.
        Box(modifier = choiceRowSlideIn(scroll)) {
            // A click first scrolls the row to this layout and then reports it through onSelect.
            // Unavailability is membership of the id in unavailableIds, and the subtitle is the
            // note stored for that id, or null when none exists.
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
                // The derived rows, the custom row widths and the stagger are passed on to
                // KeyboardPreview as the card's content.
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
