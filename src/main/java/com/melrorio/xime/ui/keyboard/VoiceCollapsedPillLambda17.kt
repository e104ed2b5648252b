/*
 * Receives the expanded flag from the floating bar and wraps the pill body
 * (VoiceCollapsedPillLambda0) in a CompositionLocalProvider. That provider forces left-to-right
 * layout and publishes frostedSurface as LocalFrostedTextSurface, so the body and every control it
 * emits read those values instead of the surrounding ones.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.melrorio.xime.service.XimeInputMethodServiceLambda113

class VoiceCollapsedPillLambda17(
    val frostedSurface: FrostedTextSurface?,
    val state: MutableState<*>,
    val modifierFactory: XimeInputMethodServiceLambda113,
    val pillColor: Long,
    val actions: KeyboardInputActions,
    val label: String,
    val onLanguage: Function0<*>,
    val onKeyboard: Function0<*>,
    val continuous: Boolean?,
    val listening: Boolean,
    val onMic: Function0<*>,
    val accent: Long,
    val onMicRelease: Function0<*>,
    val onBackspace: Function0<*>,
    val onBackspaceRepeat: Function0<*>,
    val onBackspaceEnd: Function0<*>,
    val textColor: Long,
    val onContinuous: Function1<*, *>,
    val autoResumed: Boolean
) : Function3<Boolean, Composer, Int, Unit> {
    override fun invoke(expanded: Boolean, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller gives no change information for expanded, it is compared against the
        // slot table: 4 if changed, 2 if not. Those bits decide whether the body may be skipped.
        if ((dirty and 6) == 0) {
            dirty = dirty or if ((composer as GapComposer).changed(expanded)) 4 else 2
        }
        val gapComposer = composer as GapComposer
        if (gapComposer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            // The pill is always laid out left-to-right
            val values = arrayOf<ProvidedValue<*>>(
                LocalLayoutDirection provides LayoutDirection.Ltr,
                FrostedTextSurfaceKt.LocalFrostedTextSurface provides frostedSurface
            )
            // A new body instance is built on each run so it carries the current expanded value.
            // rememberComposableLambda below keeps a stable wrapper under its key and swaps in
            // this instance.
            val content = VoiceCollapsedPillLambda0(state, modifierFactory, pillColor, frostedSurface, expanded,
                    actions, label, onLanguage, onKeyboard, continuous, listening, onMic, accent, onMicRelease,
                    onBackspace, onBackspaceRepeat, onBackspaceEnd, textColor, onContinuous, autoResumed)
            Updater.CompositionLocalProvider(values,
                    Thread_jvmKt.rememberComposableLambda(1450709838, content, gapComposer), gapComposer, 48)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
