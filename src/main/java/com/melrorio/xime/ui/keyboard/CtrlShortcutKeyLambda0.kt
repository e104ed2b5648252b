/*
 * A (Composer, Int) function object that keeps the nine values of one CtrlShortcutFace call, plus
 * its change flags, and replays that call against whatever composer it is handed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

import com.melrorio.xime.settings.FrostedGlassConfig

/** Recomposes [CtrlShortcutFace] with the arguments it was first drawn with. */
class CtrlShortcutKeyLambda0(
    private val symbol: Char,
    private val tweak: Color,
    private val config: FrostedGlassConfig,
    private val elevation: Float,
    private val background: Color,
    private val enabled: Boolean,
    private val cornerRadius: Float,
    private val fontFamily: FontFamily,
    private val label: String,
    private val changed: Int,
) : (Composer, Int) -> Unit {

    /**
     * Arguments go back positionally, so the field order must stay in step with CtrlShortcutFace's
     * parameter list.
     */
    override fun invoke(composer: Composer, force: Int) {
        // The stored flags get their lowest bit set before updateChangedFlags; for example,
        // changed 0 goes in as 1.
        CtrlShortcutFace(
            symbol,
            tweak,
            config,
            elevation,
            background,
            enabled,
            cornerRadius,
            fontFamily,
            label,
            composer,
            updateChangedFlags(changed or 1),
        )
    }
}
