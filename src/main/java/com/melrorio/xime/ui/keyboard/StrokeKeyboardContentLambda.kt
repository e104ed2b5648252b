/*
 * Holds every argument StrokeKeyboardContent takes and forwards them unchanged when invoked as a
 * composable of (Composer, Int). The values are fixed per instance, so new colors, a new profile
 * or new callbacks need a new instance; the caller supplies only the composer. No decision is made
 * here: invoke always makes exactly one call.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.settings.InputProfile
import androidx.compose.ui.graphics.Color

/**
 * strokeState is a State holder, so StrokeKeyboardContent can read the current stroke through it
 * rather than a value frozen when this wrapper was built. onKeyEvent, onSelect, onStroke and
 * onPick are only passed on and are never called here.
 */
class StrokeKeyboardContentLambda(
    private val backgroundColor: Color,
    private val textColor: Color,
    private val keyHeight: Float,
    private val spacing: Float,
    private val strokeState: State<String?>,
    private val callbacks: KeyboardCallbacks,
    private val highlightColor: Color,
    private val onKeyEvent: (PadKey, String) -> Unit,
    private val enabled: Boolean,
    private val profile: InputProfile,
    private val label: String,
    private val showHints: Boolean,
    private val keyColor: Color,
    private val onSelect: (String) -> Unit,
    private val onStroke: (stroke: String, index: Int) -> Unit,
    private val onPick: (root: PadKey) -> Unit,
) : Function2<Composer?, Int, Unit> {
    /**
     * The incoming $changed is ignored, and the composer, which may be null, is handed straight
     * through.
     */
    override fun invoke(
        `$composer`: Composer?,
        `$changed`: Int,
    ) {
        // Passes updateChangedFlags(1) rather than the caller's flags. Only the force bit is set,
        // so StrokeKeyboardContent is told to run its body instead of skipping after comparing its
        // arguments with the previous call.
        StrokeKeyboardContent(
            backgroundColor = this@StrokeKeyboardContentLambda.backgroundColor,
            textColor = this@StrokeKeyboardContentLambda.textColor,
            keyHeight = this@StrokeKeyboardContentLambda.keyHeight,
            spacing = this@StrokeKeyboardContentLambda.spacing,
            strokeState = this@StrokeKeyboardContentLambda.strokeState,
            callbacks = this@StrokeKeyboardContentLambda.callbacks,
            highlightColor = this@StrokeKeyboardContentLambda.highlightColor,
            onKeyEvent = this@StrokeKeyboardContentLambda.onKeyEvent,
            enabled = this@StrokeKeyboardContentLambda.enabled,
            profile = this@StrokeKeyboardContentLambda.profile,
            label = this@StrokeKeyboardContentLambda.label,
            showHints = this@StrokeKeyboardContentLambda.showHints,
            keyColor = this@StrokeKeyboardContentLambda.keyColor,
            onSelect = this@StrokeKeyboardContentLambda.onSelect,
            onStroke = this@StrokeKeyboardContentLambda.onStroke,
            onPick = this@StrokeKeyboardContentLambda.onPick,
            `$composer` = `$composer`,
            `$changed` = updateChangedFlags(1),
        )
    }
}
