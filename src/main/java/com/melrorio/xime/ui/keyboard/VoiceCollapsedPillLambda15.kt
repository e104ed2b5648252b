/*
 * Fills a BoxWithConstraints with the floating voice bar. It derives the bar width from the
 * available width and the pill size from how many buttons will show. It wraps the pill body
 * (VoiceCollapsedPillLambda17) in a remembered composable lambda and passes everything to
 * GapLightNetKt.DraggableFloatingBar with the position, drag callbacks and expanded flag.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import com.melrorio.xime.service.XimeInputMethodServiceLambda113

class VoiceCollapsedPillLambda15(
    val position: HardwareToolbarPosition,
    val onDrag: Function1<*, *>,
    val expanded: Boolean,
    val continuous: Boolean?,
    val accent: Long,
    val onDragEnd: Function1<*, *>,
    val frostedSurface: FrostedTextSurface?,
    val state: MutableState<*>,
    val modifierFactory: XimeInputMethodServiceLambda113,
    val pillColor: Long,
    val actions: KeyboardInputActions,
    val label: String,
    val onLanguage: Function0<*>,
    val onKeyboard: Function0<*>,
    val listening: Boolean,
    val onMic: Function0<*>,
    val onMicRelease: Function0<*>,
    val onBackspace: Function0<*>,
    val onBackspaceRepeat: Function0<*>,
    val onBackspaceEnd: Function0<*>,
    val textColor: Long,
    val onContinuous: Function1<*, *>,
    val autoResumed: Boolean
) : Function3<BoxWithConstraintsScopeImpl, Composer, Int, Unit> {
    override fun invoke(scope: BoxWithConstraintsScopeImpl, composer: Composer, changed: Int) {
        var effectiveChanged = changed
        // If the caller left the scope's two change bits at zero, the scope is compared here: 4
        // marks it changed and 2 marks it unchanged, and the result feeds the skip decision below.
        if ((effectiveChanged and 6) == 0) {
            effectiveChanged = effectiveChanged or if ((composer as GapComposer).changed(scope)) 4 else 2
        }
        val gapComposer = composer as GapComposer
        // Bits 0, 1 and 4 of the flags are checked together. The body is skipped only when they
        // show an unchanged scope and the composer allows skipping.
        if (gapComposer.shouldExecute(effectiveChanged and 1, (effectiveChanged and 0x13) != 18)) {
            // The width is the available width minus 32dp, floored at 0 and capped at 400dp. For
            // example, 360dp gives 328dp, 500dp gives 400dp (468 is capped), and 20dp gives 0dp.
            val barWidth = minOf(Dp(400.0f), Dp(scope.maxWidth.value - 32.0f).coerceAtLeast(Dp(0.0f))).value
            // 48dp per button; one more button when the continuous-listening toggle is shown
            val pillSize = DpSize(Dp(56.0f), Dp(48.0f * (if (continuous != null) 5 else 4) + 8.0f))
            val accentColor = Color(accent.toULong())
            // The remembered lambda keeps one instance under this key across recompositions while
            // receiving the newly captured values, so the floating bar does not treat its content
            // as new each pass.
            val content = Thread_jvmKt.rememberComposableLambda(-642256882,
                    VoiceCollapsedPillLambda17(frostedSurface, state, modifierFactory, pillColor, actions, label,
                            onLanguage, onKeyboard, continuous, listening, onMic, accent, onMicRelease, onBackspace,
                            onBackspaceRepeat, onBackspaceEnd, textColor, onContinuous, autoResumed),
                    gapComposer)
            GapLightNetKt.DraggableFloatingBar_Cfa8jXY(position, onDrag, barWidth, null, expanded, pillSize,
                    accentColor, onDragEnd, content, gapComposer, 100663296)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
