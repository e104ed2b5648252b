package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The input actions keys deep in the keyboard reach without being handed them: cursor moves,
 * voice holds, the input-mode switch and text commits. Arguments are positional at the keyboard's
 * provider, so the order here is part of the contract.
 */
data class KeyboardInputActions(
    val isAsciiMode: Boolean = false,
    val onInputFeedback: ((Int) -> Unit)? = null,
    val onCursorMove: ((Int) -> Unit)? = null,
    val onCursorMoveVertical: ((Int) -> Unit)? = null,
    val onVoiceHoldStart: ((Boolean) -> Unit)? = null,
    val onVoiceModeChange: ((Boolean) -> Unit)? = null,
    val onVoiceStickyToggle: (() -> Unit)? = null,
    val onVoiceHoldEnd: (() -> Unit)? = null,
    val onVoiceHoldCancel: (() -> Unit)? = null,
    val isSttEnabled: Boolean = false,
    val modeSchemaIds: List<String> = emptyList(),
    val currentSchemaId: String = "",
    val currentAsciiRegionSchemaId: String? = null,
    val onModeSelected: ((String) -> Unit)? = null,
    val onCommitText: ((String) -> Unit)? = null,
    val isVoiceMode: Boolean = false,
    val voiceSticky: Boolean = false,
    val onCommitExactText: ((String) -> Unit)? = null,
    val onLetterSwipeAction: ((String) -> Unit)? = null,
)

val LocalKeyboardInputActions = staticCompositionLocalOf { KeyboardInputActions() }
