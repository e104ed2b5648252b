/*
 * The keyboard's symbol panel draws on a fixed table of seven categories, each a name and a
 * space-separated string that is split into single symbols. SymbolKeyboardLayout keeps the chosen
 * category's index in remembered state. Tapping a SymbolCategoryTab writes that index, which
 * recomposes the grid of SymbolButton cells with that category's symbols. The grid's column count
 * follows the panel's measured width. A fixed bottom row holds the key back to text input and a
 * delete key.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The symbol panel's tabs: a name and its symbols. */
internal val BuiltinSymbolCategories: List<Pair<String, List<String>>> = listOf(
    "中文" to "， 。 、 ； ： ？ ！ “ ” ‘ ’ （ ） 《 》 〈 〉 【 】 「 」 『 』 … — ～ · ￥",
    "英文" to ", . ; : ? ! \" ' ( ) [ ] { } < > @ # $ % ^ & * _ - + = / \\ | ~ `",
    "数学" to "+ − × ÷ = ≠ ≈ ± ≤ ≥ ∞ √ ∑ ∏ ∫ π ° ‰ ∵ ∴ ∈ ∉ ⊂ ⊃ ∪ ∩ ∠ ⊥ ∥",
    "箭头" to "← → ↑ ↓ ↔ ↕ ↖ ↗ ↘ ↙ ⇐ ⇒ ⇑ ⇓ ⇔ ➜ ➤ ↩ ↪",
    "序号" to "① ② ③ ④ ⑤ ⑥ ⑦ ⑧ ⑨ ⑩ ⑴ ⑵ ⑶ ⑷ ⑸ Ⅰ Ⅱ Ⅲ Ⅳ Ⅴ Ⅵ Ⅶ Ⅷ Ⅸ Ⅹ ㈠ ㈡ ㈢ ㈣ ㈤",
    "单位" to "℃ ℉ ￥ € £ ¥ ¢ ㎡ ㎥ ㎏ ㎎ ㎞ ㎝ ㎜ ㏄ ㎖ ㎘ ％",
    "特殊" to "★ ☆ ○ ● ◎ ◇ ◆ □ ■ △ ▲ ※ § № ♠ ♥ ♣ ♦ ✓ ✗ ♪ ♂ ♀ ☀ ☁",
).map { (name, symbols) -> name to symbols.split(" ") }

/** One tab of the symbol panel: [label] in [selectedColor] on [selectedBackground] while [selected]. */
@Composable
fun SymbolCategoryTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    textColor: Color,
    selectedColor: Color,
    selectedBackground: Color,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the selected fill takes the rounded shape. Padding comes
    // last, so the tappable area includes the 12 dp on each side.
    Box(
        modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) selectedBackground else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Only the text colour and background mark the selection, so the tab keeps the same size
        // whether or not it is selected.
        Text(label, color = if (selected) selectedColor else textColor, fontSize = 15.sp, maxLines = 1)
    }
}

/** One symbol of the panel's grid, typed by [onClick]. */
@Composable
fun SymbolButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier,
    backgroundColor: Color,
    textColor: Color,
    enabled: Boolean,
    pressedColor: Color,
) {
    // The 2 dp padding sits outside the clip and leaves a gap between neighbouring cells. When
    // enabled is false, the cell shows pressedColor and clickable ignores taps, but this layout
    // always passes true.
    Box(
        modifier
            .padding(2.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(if (enabled) backgroundColor else pressedColor)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = textColor, fontSize = 20.sp, maxLines = 1)
    }
}

/**
 * The symbol panel: category tabs over the chosen category's symbols, which [onSymbolSelect]
 * types as they are, and a bottom row with the way back ([onSwitchKeyboard]) and delete
 * ([onBackspace]).
 */
@Composable
fun SymbolKeyboardLayout(
    onSymbolSelect: (String) -> Unit,
    onBackspace: () -> Unit,
    onSwitchKeyboard: () -> Unit,
    backgroundColor: Color,
    keyColor: Color,
    textColor: Color,
    accentColor: Color,
    modifier: Modifier,
) {
    // The index starts at 0, the first category. It is remembered without a key, so it survives
    // recomposition but returns to 0 when the panel leaves composition and comes back.
    val selected = remember { mutableIntStateOf(0) }
    Column(modifier.background(backgroundColor).testTag("symbol-panel")) {
        LazyRow(Modifier.fillMaxWidth().height(40.dp)) {
            // Only the name is used here. The tab's index is both the value written on tap and the
            // suffix of its test tag.
            itemsIndexed(BuiltinSymbolCategories) { index, (name, _) ->
                SymbolCategoryTab(
                    name, selected.intValue == index, { selected.intValue = index }, textColor, accentColor,
                    accentColor.copy(alpha = 0.18f), Modifier.testTag("symbol-tab:$index"),
                )
            }
        }
        // With weight 1, the grid takes whatever height is left after the 40 dp tab row and the 44
        // dp bottom row.
        BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
            // Columns of at least 44 dp across the panel, rows 44 dp high.
            val geometry = SymbolGridGeometry((maxWidth.value / 44f).toInt().coerceAtLeast(1), 44f)
            // For example, a 360 dp width gives 360 / 44 = 8.18, which truncates to 8 columns
            // about 45 dp wide. Any width under 44 dp is still raised to one column.
            LazyVerticalGrid(GridCells.Fixed(geometry.columns), Modifier.fillMaxSize()) {
                // The grid reads selected.intValue, so it recomposes when a tab changes the index.
                // Only tab indices are ever written, which keeps the lookup in range.
                items(BuiltinSymbolCategories[selected.intValue].second) { symbol ->
                    SymbolButton(
                        symbol, { onSymbolSelect(symbol) }, Modifier.height(geometry.rowHeightDp.dp).testTag("symbol:$symbol"),
                        keyColor, textColor, true, accentColor.copy(alpha = 0.3f),
                    )
                }
            }
        }
        // The weights 1 : 3 : 1 give the back key the left fifth and delete the right fifth, with
        // an empty Box spacing them apart.
        Row(Modifier.fillMaxWidth().height(44.dp)) {
            // The label comes from LocalTextModeLabel, which is 中文 unless a provider above sets
            // another.
            KeyButton(
                text = LocalTextModeLabel.current,
                onClick = onSwitchKeyboard,
                backgroundColor = accentColor.copy(alpha = 0.15f),
                textColor = textColor,
                modifier = Modifier.weight(1f).fillMaxHeight().testTag("symbol-back"),
                fontSize = 14.sp,
            )
            Box(Modifier.weight(3f))
            IconKeyButton(
                painter = rememberVectorPainter(Icons.AutoMirrored.Filled.Backspace),
                onClick = onBackspace,
                backgroundColor = accentColor.copy(alpha = 0.15f),
                contentColor = textColor,
                modifier = Modifier.weight(1f).fillMaxHeight().testTag("symbol-delete"),
                label = "删除",
            )
        }
    }
}
