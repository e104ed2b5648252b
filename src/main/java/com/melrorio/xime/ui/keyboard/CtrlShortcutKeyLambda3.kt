/*
 * A (Composer, Int) function object that holds the twelve arguments of one CtrlSymbolKeyButton
 * call and its change flags, and replays that call with a supplied composer; the click, slide and
 * long-click callbacks are replayed as captured.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Recomposes [CtrlSymbolKeyButton] with the arguments it was first drawn with. */
class CtrlShortcutKeyLambda3(
    private val label: String,
    private val targets: ShiftSlideTargets,
    private val borderColor: Color,
    private val onClick: () -> Unit,
    private val onSlide: (Char) -> Unit,
    private val onLongClick: () -> Unit,
    private val background: Color,
    private val contentColor: Color,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val cornerRadius: Float,
    private val height: Float,
    private val changed: Int,
) : (Composer, Int) -> Unit {

    /**
     * The values are passed by position, so the field order must match CtrlSymbolKeyButton's
     * parameters, ending with composer and flags.
     */
    override fun invoke(composer: Composer, force: Int) {
        // The lowest bit is ORed into changed before updateChangedFlags; changed 4 goes in as 5.
        CtrlSymbolKeyButton(
            label,
            targets,
            borderColor,
            onClick,
            onSlide,
            onLongClick,
            background,
            contentColor,
            modifier,
            enabled,
            cornerRadius,
            height,
            composer,
            updateChangedFlags(changed or 1),
        )
    }
}
