/*
 * Restarts the voice-pill composable: when Compose needs to recompose that scope, invoke calls
 * ToolPanelKt.VoiceCollapsedPill again with the exact arguments captured here.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import com.melrorio.xime.service.XimeInputMethodServiceLambda113
import com.melrorio.xime.settings.FrostedGlassConfig

class VoiceCollapsedPillLambda16(
    val listening: Boolean,
    val autoResumed: Boolean,
    val onMic: Function0<*>,
    val label: String,
    val actions: KeyboardInputActions,
    val onLanguage: Function0<*>,
    val onKeyboard: Function0<*>,
    val onMicRelease: Function0<*>,
    val onBackspace: Function0<*>,
    val onBackspaceRepeat: Function0<*>,
    val buttonColor: Long,
    val onBackspaceEnd: Function0<*>,
    val continuous: Boolean?,
    val onContinuous: Function1<*, *>,
    val pillColor: Long,
    val accent: Long,
    val textColor: Long,
    val outlineColor: Long,
    val frostedGlassConfig: FrostedGlassConfig,
    val modifierFactory: XimeInputMethodServiceLambda113,
    val onDrag: Function1<*, *>,
    val position: HardwareToolbarPosition,
    val onDragEnd: Function1<*, *>,
    val expanded: Boolean,
    val onPositionChange: Function1<*, *>,
    changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The flags passed on restart come from a fixed value run through
        // Updater.updateChangedFlags, not from the incoming changed argument.
        val updatedFlags = Updater.updateChangedFlags(32769)
        ToolPanelKt.VoiceCollapsedPill_RwDlrZA(listening, autoResumed, onMic, label, actions, onLanguage, onKeyboard,
                onMicRelease, onBackspace, onBackspaceRepeat, buttonColor, onBackspaceEnd, continuous, onContinuous,
                pillColor, accent, textColor, outlineColor, frostedGlassConfig, modifierFactory, onDrag, position,
                onDragEnd, expanded, onPositionChange, composer, updatedFlags)
    }
}
