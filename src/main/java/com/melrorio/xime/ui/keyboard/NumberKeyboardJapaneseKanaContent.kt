/*
 * Supplies the composable body that draws the Japanese kana key layout by forwarding the captured
 * colors, metrics and callbacks to InfoPanelKt.JapaneseKanaKeyboardLayout_nCctOgg. On each call it
 * either skips to the group end, or builds a key handler that wraps onKeyClick. That handler is
 * stored in the composer's remembered slot and reused until onKeyClick changes.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.`GestureNodeKt$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class NumberKeyboardJapaneseKanaContent(
    private val onKeyClick: (String) -> Unit,
    private val keyColor: Long,
    private val keyPressedColor: Long,
    private val keyTextColor: Long,
    private val keyLabelColor: Long,
    private val keyBorderColor: Long,
    private val modifier: Modifier,
    private val onSymbolSelected: (String?) -> Unit,
    private val enabled: Boolean,
    private val keyRadius: Float,
    private val keyGap: Float,
    private val keyHeight: Float,
    private val keyWidth: Dp?,
    private val keySpacing: Dp?,
    private val selected: Boolean,
    private val label: String
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val gapComposer = composer as GapComposer
        // The body runs when bit 0 of changed is set or when its low two bits are not 2; otherwise
        // the output already recorded for this group is kept.
        if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val keyClickChanged = gapComposer.changed(onKeyClick)
            var keyHandler = gapComposer.rememberedValue()
            // Empty means this slot has never been filled, as on the first composition. A
            // different onKeyClick must also replace the wrapper so key presses never reach an
            // outdated callback.
            if (keyClickChanged || keyHandler === Composer.Empty) {
                keyHandler = `GestureNodeKt$$ExternalSyntheticLambda0`(14, onKeyClick)
                gapComposer.updateRememberedValue(keyHandler)
            }
            // The remembered wrapper and the raw onKeyClick are both passed. The literal false,
            // true, null and 0L arguments stay the same on every call, so only the captured fields
            // vary.
            InfoPanelKt.JapaneseKanaKeyboardLayout_nCctOgg(keyHandler as Function1<*, *>, onKeyClick, keyColor, keyPressedColor, keyTextColor, keyLabelColor, keyBorderColor, modifier, onSymbolSelected, enabled, keyRadius, keyGap, keyHeight, keyWidth, keySpacing, false, selected, true, label, null, 0L, gapComposer, 0, 100663296, 3244032)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
