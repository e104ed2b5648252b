package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.service.HardwareCursorAnchor
import com.melrorio.xime.settings.FrostedGlassConfig

/**
 * Forwards every argument by position, so the order here must match HardwareKeyboardToolbar's
 * parameter list exactly. Swapping neighbours of the same type, such as onUndo and onRedo or
 * textColor and secondaryTextColor, still compiles but wires the wrong action or colour.
 */
@Composable
internal fun HardwareKeyboardToolbarContent(
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onCut: () -> Unit,
    onPaste: () -> Unit,
    textColor: Color,
    secondaryTextColor: Color,
    onInputLayoutChange: (InputLayoutType) -> Unit,
    position: HardwareToolbarPosition,
    onPositionChange: (HardwareToolbarPosition) -> Unit,
    anchor: HardwareCursorAnchor?,
    dockAnchor: HardwareCursorAnchor?,
    locked: Boolean,
    resting: Boolean,
    actions: KeyboardInputActions,
    leadingContent: @Composable () -> Unit,
    collapseTools: Boolean,
    extraContent: @Composable () -> Unit,
    showExpandedTools: Boolean,
    hasCandidates: Boolean,
    showingExpandHint: Boolean,
    backgroundColor: Color,
    language: String,
    frostedGlass: FrostedGlassConfig,
    languageTint: Color,
    accentColor: Color,
    onLanguages: () -> Unit,
    isLandscape: Boolean,
    highlightStyle: Boolean,
    onShowKeyboard: () -> Unit,
    schemaName: String,
    compactStrip: Boolean,
    composing: Boolean,
    preedit: String,
    languageMenuActive: Boolean,
    onHeightChange: (Int) -> Unit,
) = HardwareKeyboardToolbar(
    onUndo, onRedo, onCut, onPaste, textColor, secondaryTextColor, onInputLayoutChange, position, onPositionChange,
    anchor, dockAnchor, locked, resting, actions, leadingContent, collapseTools, extraContent, showExpandedTools,
    hasCandidates, showingExpandHint, backgroundColor, language, frostedGlass, languageTint, accentColor,
    onLanguages, isLandscape, highlightStyle, onShowKeyboard, schemaName, compactStrip, composing, preedit,
    languageMenuActive, onHeightChange,
)
