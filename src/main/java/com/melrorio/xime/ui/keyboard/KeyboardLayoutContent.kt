package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.KeyboardKeyConfig
import com.melrorio.xime.settings.KeyboardShadowConfig
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/** The candidates the keyboard shows, for keys that step through them (the nine-key pad's zero key). */
val LocalCandidateState = staticCompositionLocalOf<State<CandidateState>?> { null }

/**
 * 键盘布局内容：根据 [layoutState] 分发到对应的键盘布局组件。
 *
 * Everything remembered below is keyed by [layoutState] and the swipe-cancel epoch, so another
 * layout, or a cancelled swipe, starts afresh. The nine-key pad draws for a T9 schema. The stroke pad draws for the stroke schema, the kana pad for a kana profile. The symbol layout
 * draws nothing here (its overlay does).
 */
@Composable
fun KeyboardLayoutContent(
    layoutState: KeyboardLayoutState,
    uiState: KeyboardUiState,
    callbacks: KeyboardCallbacks,
    shadowConfig: KeyboardShadowConfig,
    keyConfig: KeyboardKeyConfig,
    onInput: (String) -> Unit,
    keyColor: Color,
    keyPressedColor: Color,
    specialKeyColor: Color,
    textColor: Color,
    hintColor: Color,
    modifier: Modifier,
    accentColor: Color,
    viewModel: KeyboardViewModel,
    inputState: State<String>,
    specialTextColor: Color,
    t9Controller: T9InputController?,
) {
    key(layoutState, uiState.swipeCancelEpoch) {
        val enterKeyText = uiState.enterKeyText
        val onKeyPressDown = callbacks.onKeyPressDown ?: {}
        // A null side of a spacing pair leaves that direction to the layout's own gap.
        fun gaps(section: String): Pair<Dp?, Dp?> =
            keyConfig.spacingFor(section).let { (h, v) -> Dp(h) to Dp(v) }
        when (layoutState) {
            KeyboardLayoutState.English ->
                KeyboardLayout(onInput, viewModel, callbacks, uiState, true, modifier, null)
            KeyboardLayoutState.Number -> {
                val (gapH, gapV) = gaps(numberKeyboardSpacingSection(uiState.inputProfile, uiState.isAsciiMode))
                NumberKeyboardLayout(
                    onKey = onInput,
                    backgroundColor = keyColor,
                    keyColor = textColor,
                    textColor = specialKeyColor,
                    pressedColor = specialTextColor,
                    shadowColor = hintColor,
                    enabled = shadowConfig.enabled,
                    keyRadius = shadowConfig.elevation.dp,
                    keyHeight = shadowConfig.shapeRadius.dp,
                    labelSize = keyConfig.cornerRadius.toFloat(),
                    keySpacingHorizontal = gapH,
                    keySpacingVertical = gapV,
                    modifier = modifier,
                    onSwipeAction = onKeyPressDown,
                    showPunctuation = uiState.isFloatingMode,
                    actionLabelSize = TextUnit.Unspecified,
                    // The kana number pad: outside ASCII mode on a kana-keypad profile.
                    showPopup = !uiState.isAsciiMode && uiState.inputProfile.layout.kind == LayoutKind.KANA_KEYPAD,
                    actionLabel = enterKeyText,
                )
            }
            KeyboardLayoutState.Symbol -> Unit
            // The common-symbol panel, its keys handled as the panel's own.
            KeyboardLayoutState.CommonSymbol -> {
                val (gapH, gapV) = gaps("symbol")
                val onPanelKey = remember(callbacks, viewModel) { CommonSymbolPanelKeyAction(callbacks, viewModel) }
                CommonSymbolKeyboardLayout(
                    { onPanelKey(it) }, uiState.isAsciiMode, keyColor, textColor, specialKeyColor, specialTextColor,
                    shadowConfig.enabled, shadowConfig.elevation.dp, keyConfig.cornerRadius.dp, gapH, gapV, modifier,
                )
            }
            // The nine-key pinyin pad, once the view has made its controller.
            KeyboardLayoutState.T9Pinyin -> if (t9Controller != null) {
                T9KeyboardLayout(
                    onKeyAction = onInput,
                    callbacks = callbacks,
                    uiState = uiState,
                    controller = t9Controller,
                    keyBackground = keyColor,
                    keyTextColor = textColor,
                    specialKeyBackground = specialKeyColor,
                    accentColor = accentColor,
                    panelBackground = Color.Transparent,
                    bubbleColor = keyPressedColor,
                    keyShadow = shadowConfig.enabled,
                    shadowElevation = shadowConfig.elevation.dp,
                    cornerRadius = shadowConfig.shapeRadius.dp,
                    keyCornerRadius = keyConfig.cornerRadius.dp,
                    keyWidth = null,
                    keyHeight = null,
                    modifier = modifier,
                    onKeyPress = onKeyPressDown,
                    compact = uiState.isFloatingMode,
                    trailColor = accentColor,
                    composingState = inputState,
                    // A gesture's command (a Ctrl shortcut of the symbol key) goes to the editor as the edit pad's keys do.
                    onGestureAction = callbacks.onToolbarEditingAction?.let { edit -> { command, _ -> edit(command) } },
                )
            } else {
                KeyboardLayout(onInput, viewModel, callbacks, uiState, false, modifier, inputState)
            }
            // The kana pad of a Japanese kana profile, outside ASCII mode.
            KeyboardLayoutState.Chinese ->
                if (!uiState.isAsciiMode && uiState.inputProfile.layout.kind == LayoutKind.KANA_KEYPAD) {
                    JapaneseKanaKeyboardLayout(onInput, callbacks, uiState, modifier)
                } else {
                    KeyboardLayout(onInput, viewModel, callbacks, uiState, false, modifier, inputState)
                }
            // The stroke pad of the stroke schema.
            KeyboardLayoutState.Stroke -> StrokeKeyboardLayout(onInput, uiState, modifier)
            // The pinyin keyboard: the kana keypad and the other pads wait on their layouts.
            else -> KeyboardLayout(onInput, viewModel, callbacks, uiState, false, modifier, inputState)
        }
    }
}
