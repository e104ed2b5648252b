/*
 * Draws one row of the T9 pinyin option list for a given index. It picks the row text, an optional
 * syllable option, a selected state, a font size and the display flags. It remembers a click
 * action and a press-down action keyed on their inputs, then draws the row through
 * T9KeyboardLayoutKt.T9CandidateItem_EGLZiXo inside a replace group. A row counts as selected
 * either by matching the controller's selected option or by matching the highlighted syllable.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.util._Bitmaps
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.ui.settings.`MarketHubScreenKt$CategoryChips$1$1$1$1$1`

class T9PinyinOptionItem(
    private val items: List<String>,
    private val currentFirstOptions: List<T9InputController.SyllableOption>,
    private val controller: T9InputController,
    private val showCandidates: Boolean,
    private val customSymbols: List<String>?,
    private val metrics: T9CandidateMetrics,
    private val candidateFontSize: Float,
    private val displayItems: List<String>,
    private val callbacks: KeyboardCallbacks,
    private val onKeyPress: (String) -> Unit,
    private val commitDirect: (String) -> Unit,
    private val onKeyPressDown: (String) -> Unit,
    private val keyTextColor: Long,
    private val keyBackgroundColor: Long,
    private val accentColor: Long,
    private val highlightedSyllable: State<String?>,
) : Function4<LazyItemScopeImpl, Int, Composer?, Int, Unit> {
    override operator fun invoke(lazyItemScope: LazyItemScopeImpl, index: Int, composer: Composer?, changed: Int) {
        val gapComposer = composer as GapComposer
        var stateOfFlags: Int = changed
        // When the caller gives no bits in 0x6 for the scope, the composer compares it and records
        // 4 if it changed or 2 if it did not. Index is handled the same way with 32 or 16 in mask
        // 0x30.
        if ((changed and 0x6) == 0) {
            stateOfFlags = stateOfFlags or (if (gapComposer.changed(lazyItemScope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            stateOfFlags = stateOfFlags or (if (gapComposer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 0x92. For example, changed = 0x80
        // with an unchanged scope and index gives 0x80 | 0x2 | 0x10 = 0x92, so the row is skipped.
        if (gapComposer.shouldExecute((stateOfFlags and 0x93) != 0x92, stateOfFlags and 1)) {
            // items[index] throws for an index past the end of items, while getOrNull below yields
            // null when currentFirstOptions is shorter.
            val item: String = items[index]
            // This group is closed by gapComposer.end(false) at the end of the body.
            gapComposer.startReplaceGroup(1266145512)
            val option1 = currentFirstOptions.getOrNull(index)
            // With candidates hidden, option is null, so the selected, secondary-action and
            // secondary-text flags are all false.
            val option: T9InputController.SyllableOption? = if (showCandidates) option1 else null
            val hasConcreteSelectedOption: Boolean =
                controller.leftPanelState == T9InputController.LeftPanelState.SELECTION &&
                    controller.isSelectedOptionInCurrentCandidates
            // In SELECTION state with the selected option among the current candidates, the row
            // matches by equality with selectedOption. Otherwise it matches when its pinyin equals
            // the highlighted syllable, for example pinyin "ni" with highlightedSyllable "ni".
            val isSelectedItem: Boolean = option != null && if (hasConcreteSelectedOption) {
                controller.selectedOption == option
            } else {
                option.pinyin == highlightedSyllable.value
            }
            // True only for rows that show custom symbols while candidates are hidden.
            val rowShowsSymbolAssociationItems: Boolean = !showCandidates && customSymbols != null
            // Font size packed as a TextUnit in sp.
            val fontSize = _Bitmaps.pack(
                4294967296L,
                if (option != null) metrics.pinyinFontSizeSp else candidateFontSize,
            )
            val showsSecondaryAction: Boolean = option != null && option.near
            val optionShowsSecondaryText: Boolean = option != null
            val displayContent: List<String> = if (showCandidates) displayItems else emptyList()
            val modifier = Modifier
                .fillMaxWidth(1.0f)
                .height(metrics.rowHeightDp.dp)
                .testTag("t9-pinyin-option:" + index)

            // The click action is rebuilt when any value it captures changes, or when the slot is
            // still empty.
            val optionChanged = gapComposer.changedInstance(option) or gapComposer.changedInstance(callbacks)
            val actionChanged = gapComposer.changedInstance(controller) or optionChanged or
                gapComposer.changedInstance(customSymbols) or gapComposer.changed(onKeyPress) or
                gapComposer.changed(item) or gapComposer.changed(commitDirect)
            var onClick = gapComposer.rememberedValue()
            val policy = Composer.Empty
            if (actionChanged || onClick === policy) {
                onClick = T9KeyboardContentOptionAction(
                    option,
                    callbacks,
                    controller,
                    customSymbols,
                    onKeyPress,
                    item,
                    commitDirect,
                )
                gapComposer.updateRememberedValue(onClick)
            }
            // The press-down action depends only on onKeyPressDown and the row text, so it
            // survives changes to option or callbacks.
            val pressDownChanged = gapComposer.changed(onKeyPressDown) or gapComposer.changed(item)
            var onPressDown = gapComposer.rememberedValue()
            if (pressDownChanged || onPressDown === policy) {
                onPressDown = `MarketHubScreenKt$CategoryChips$1$1$1$1$1`(item, 5, onKeyPressDown)
                gapComposer.updateRememberedValue(onPressDown)
            }
            // Both trailing flag words are 0, so the callee receives no changed information from
            // this row.
            T9KeyboardLayoutKt.T9CandidateItem_EGLZiXo(
                item,
                onClick as Function0<*>,
                onPressDown as Function0<*>,
                keyTextColor,
                keyBackgroundColor,
                accentColor,
                modifier,
                fontSize,
                isSelectedItem,
                rowShowsSymbolAssociationItems,
                showsSecondaryAction,
                optionShowsSecondaryText,
                displayContent,
                gapComposer,
                0,
                0,
            )
            gapComposer.end(false)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
