/*
 * Draws the body of the symbol editor page for letter keyboards: a scrollable tab row, setting
 * switches, a grid of keys showing their corner symbols, and action buttons. The caller owns all
 * mutable state and passes it in as MutableState parameters. Tapping a key only writes selectedKey
 * and clears message, and the buttons only raise dialog flags for the caller to act on. Which tab
 * is highlighted and what is drawn below it come from sideTarget, selectedLayoutId, fourteenKey
 * and fullWidthSelected, checked in that order. When a side target is chosen, a side symbol editor
 * replaces the key grid.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.FourteenKeySymbols
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.settings.QwertySwipeSymbols
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.keyboard.SwipeHintsEnabled
import com.melrorio.xime.ui.keyboard.letterKeySpan
import com.melrorio.xime.ui.keyboard.resolve

/** 符号编辑页主体：顶部分页、开关、按键网格与操作按钮. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun QwertySymbolEditorContent(
    modifier: Modifier,
    sideTargets: ArrayList<SideSymbolTarget>,
    sideTarget: SideSymbolTarget?,
    fourteenKey: Boolean,
    preferences: KeyboardInputPreferences,
    context: Context,
    swipeHints: SwipeHintsEnabled,
    variant: CornerVariant,
    upLabel: String,
    downLabel: String,
    customLayout: CustomKeyboardLayout?,
    customLayouts: MutableState<List<CustomKeyboardLayout>>,
    selectedLayoutId: MutableState<String?>,
    fullWidthSelected: MutableState<Boolean>,
    tabState: MutableState<Boolean>,
    selectedKey: MutableState<String?>,
    message: MutableState<String>,
    saving: MutableState<Boolean>,
    sideSymbolChange: MutableState<String>,
    fullWidthSymbols: Boolean,
    swipeBindings: MutableState<Map<String, String>>,
    loaded: MutableState<Boolean>,
    keyLabelState: MutableState<String?>,
    underlinedSymbols: Set<String>,
    rowInputDialogOpen: MutableState<Boolean>,
    copyDialogOpen: MutableState<Boolean>,
) {
    val evenMergedKeys = preferences.evenMergedKeys
    Column(
        modifier = modifier.settingsVerticalScroll().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Stays -1 when no side target is chosen or when the chosen target is not in sideTargets.
        val sideIndex = sideTarget?.let { sideTargets.indexOf(it) } ?: -1
        // Gives -1 when no custom layout's id equals the selected id, which makes this branch fall
        // through to the built-in tabs.
        val layoutIndex = customLayouts.value.indexOfFirst { it.id == selectedLayoutId.value }
        // 分页顺序：两套变体、十四键、自定义布局、侧边符号
        val selectedTab = when {
            // Side tabs come after the three fixed tabs and all custom layout tabs. For example,
            // with two custom layouts and side index 1 this gives 1 + (2 + 3) = 6. This case is
            // checked first, so it wins even when a layout id is also set.
            sideIndex >= 0 -> sideIndex + (customLayouts.value.size + 3)
            // The first custom layout maps to tab 3, right after the two variant tabs and the
            // fourteen-key tab.
            layoutIndex >= 0 -> layoutIndex + 3
            // Fourteen-key wins over the width variant, so fullWidthSelected is ignored here.
            fourteenKey -> 2
            else -> if (fullWidthSelected.value) 1 else 0
        }
        PrimaryScrollableTabRow(selectedTabIndex = selectedTab) {
            // The tabs get the same state holders, so choosing a tab rewrites these values and
            // recomposes this screen with a new selectedTab.
            QwertySymbolEditorTabs(
                fullWidthSelected,
                tabState,
                selectedLayoutId,
                selectedKey,
                fourteenKey,
                sideTargets,
                message,
                saving,
                customLayouts,
                sideTarget,
            )
        }
        // Everything up to the else branch is the key-grid editor; with a side target chosen, only
        // the side editor and the message are drawn.
        if (sideTarget == null) {
            // Custom layouts show no switches and no variant label.
            if (selectedLayoutId.value == null) {
                // Each switch shows the value passed in through preferences or swipeHints and
                // saves the new boolean right away through the context.
                SymbolSwitchRow(
                    "数字行",
                    "字母上方加一排数字",
                    preferences.numberRow,
                    "symbol-switch-number-row",
                ) { saveNumberRow(context, it) }
                SymbolSwitchRow(
                    "上方角标提示",
                    "显示按键右上角的小符号",
                    swipeHints.up,
                    "symbol-switch-up",
                ) { saveSwipeHintUp(context, it) }
                SymbolSwitchRow(
                    "下方角标提示",
                    "显示按键左下角的小符号",
                    swipeHints.down,
                    "symbol-switch-down",
                ) { saveSwipeHintDown(context, it) }
                Text(
                    "正在编辑「" + variant.label + "」这一套。",
                    modifier = Modifier.testTag("symbol-variant"),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Custom layouts get no note. The full-width variant leaves out the remark about
            // underlined symbols.
            val note = if (selectedLayoutId.value != null) {
                ""
            } else if (fullWidthSelected.value) {
                "。颜色淡的一边键盘上不显示，照样能滑出"
            } else {
                "。颜色淡的一边键盘上不显示，照样能滑出；带下划线的跟随全角半角"
            }
            Text(
                "点按键修改，${upLabel}输入上方，${downLabel}输入下方$note",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Row source is chosen with fourteen-key first, then the custom layout, then the
            // QWERTY rows, whose characters are turned into strings here.
            val rows: List<List<String>> = if (fourteenKey) {
                FourteenKeySymbols.rows
            } else if (customLayout != null) {
                customLayout.rows
            } else {
                QwertySwipeSymbols.rows.map { row -> row.map { it.toString() } }
            }
            // 最宽一行的总跨度，较窄的行两侧补空白居中
            val maxSpan = rows.maxOf { row ->
                row.sumOf { letterKeySpan(it, customLayout != null, evenMergedKeys).toDouble() }
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // This number-row preview appears only for the built-in layouts when the current
                // variant has a number row. Its cells are equal-width and cannot be clicked.
                if (selectedLayoutId.value == null && variant.numberRow) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        val target = SideSymbolTarget.NUMBER_ROW
                        // The stored symbols are passed through the target's resolve before
                        // display.
                        for (symbol in target.resolve(preferences.symbolsFor(target))) {
                            Surface(
                                modifier = Modifier.weight(1f).height(32.dp),
                                shape = RoundedCornerShape(8.dp),
                                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                            ) {
                                Box(contentAlignment = Alignment.Center) { Text(symbol) }
                            }
                        }
                    }
                }
                for (row in rows) {
                    // The row span is summed with the same letterKeySpan arguments as maxSpan, so
                    // the two can be compared directly.
                    var rowSpan = 0.0
                    for (key in row) {
                        rowSpan += letterKeySpan(key, customLayout != null, evenMergedKeys).toDouble()
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        // The 0.001 tolerance keeps rounding in the double sums from adding
                        // spacers to a full-width row. For example, with maxSpan 10 and rowSpan 9,
                        // each side gets a spacer of weight 0.5.
                        val narrower = rowSpan < maxSpan - 0.001
                        if (narrower) {
                            Spacer(Modifier.weight(((maxSpan - rowSpan) / 2.0).toFloat()))
                        }
                        for (key in row) {
                            // Corner labels are computed only for built-in layouts from the
                            // current swipe bindings and width mode; custom-layout keys show no
                            // corner symbols.
                            val (upper, lower) = if (selectedLayoutId.value == null) {
                                LetterSwipeBindings.cornerLabels(swipeBindings.value, key, fullWidthSymbols) as Pair<String?, String?>
                            } else {
                                Pair<String?, String?>(null, null)
                            }
                            // The key's weight equals its span, so key widths stay in proportion
                            // to the widest row. Clicks are disabled until loading has finished
                            // and while a save is running.
                            Surface(
                                modifier = Modifier
                                    .weight(letterKeySpan(key, customLayout != null, evenMergedKeys).toDouble().toFloat())
                                    .height(64.dp)
                                    .testTag("symbol-editor-key:$key")
                                    .clickable(enabled = loaded.value && !saving.value) {
                                        // Selecting a key clears any earlier message so old
                                        // feedback does not stay next to the new selection.
                                        selectedKey.value = key
                                        message.value = ""
                                    },
                                shape = RoundedCornerShape(8.dp),
                                color = if (selectedKey.value == key) {
                                    // The selected key is compared by its label string, so two
                                    // keys with the same label would both be highlighted.
                                    MaterialTheme.colorScheme.secondaryContainer
                                } else {
                                    MaterialTheme.colorScheme.surfaceVariant
                                },
                            ) {
                                // The upper and lower labels are null for custom layouts, so the
                                // key face then shows only the key itself.
                                SymbolEditorKeyFace(upper, key, variant, lower, keyLabelState, underlinedSymbols)
                            }
                        }
                        // The trailing spacer matches the leading one so a narrower row stays
                        // centred.
                        if (narrower) {
                            Spacer(Modifier.weight(((maxSpan - rowSpan) / 2.0).toFloat()))
                        }
                    }
                }
            }
            // Row input and copy are offered only for the built-in layouts, and they share the key
            // grid's loaded and not-saving condition.
            if (selectedLayoutId.value == null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This only opens the row-input dialog flag and clears the message; the
                    // caller's dialog does the actual editing.
                    OutlinedButton(
                        onClick = {
                            rowInputDialogOpen.value = true
                            message.value = ""
                        },
                        modifier = Modifier.testTag("symbol-row-input"),
                        enabled = loaded.value && !saving.value,
                    ) { Text("按行输入") }
                    // Like the row-input button, this only raises the copy dialog flag and clears
                    // the message.
                    OutlinedButton(
                        onClick = {
                            copyDialogOpen.value = true
                            message.value = ""
                        },
                        modifier = Modifier.testTag("symbol-copy"),
                        enabled = loaded.value && !saving.value,
                    ) { Text("复制") }
                }
            }
        } else {
            // Each change from the side editor is written into sideSymbolChange for the caller to
            // save.
            PluginEntries.SideSymbolEditor(sideTarget) { sideSymbolChange.value = it }
        }
        // The message is drawn below everything on every tab, and only when it is not empty.
        if (message.value.length > 0) {
            Text(
                message.value,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
