/*
 * Key-press handlers that each take a key value, cast it to String, and either move the view model
 * (enter a panel, open an overlay, change shift or layout state) or forward the key to
 * callbacks.onKeyPress. Each is a (Any?) -> Unit, so the caller must pass a non-null String or the
 * cast throws. Some panel switches first invoke onCommitTypedBeforeModeChange so typed text is
 * committed before the panel opens. KeyboardKeyAction also owns shift handling: toggles write
 * model.shiftState.entry, and after a character key it decides the case and whether
 * model.onCharacterTyped runs.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock

import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode

/**
 * Handles the main letter keyboard; when pending holds the same letter pressed no more than 1000
 * ms ago, a shifted press of that lowercase letter is sent unshifted.
 */
internal class KeyboardKeyAction(
    private val model: KeyboardViewModel,
    private val callbacks: KeyboardCallbacks,
    private val uiState: KeyboardUiState,
    // A letter key and the uptime it was pressed at, while its press is still unsettled.
    private val pending: Pair<String, Long>? = null,
) : (Any?) -> Unit {
    override fun invoke(o: Any?) { // T=String
        val keyVal = o as String
        when (keyVal) {
            "number", "mode_change_number" -> {
                // 切换前提交已输入内容 / Commit typed text before switching
                callbacks.onCommitTypedBeforeModeChange?.invoke()
                // The panel opens whether or not the commit callback is set; if it is null nothing
                // is committed.
                model.enterPanel(PanelType.NUMBER)
            }

            "symbol", "mode_change" -> model.showOverlay(OverlayRoute.Symbol)

            "emoji" -> model.showOverlay(OverlayRoute.Emoji)

            "mode_change_symbol" -> model.showOverlay(OverlayRoute.Symbol)

            "mode_change_common_symbol" -> {
                // 切换前提交已输入内容 / Commit typed text before switching
                callbacks.onCommitTypedBeforeModeChange?.invoke()
                model.enterPanel(PanelType.COMMON_SYMBOL)
            }

            "shift","shift_single"-> {
                val entry = model.shiftState.entry
                // Any non-OFF mode goes to OFF and only OFF goes to SINGLE, so pressing shift
                // while in CAPS turns shift off rather than to SINGLE.
                entry.value = if (entry.value != ShiftMode.OFF) ShiftMode.OFF else ShiftMode.SINGLE
            }
            "shift_caps" -> {
                val entry = model.shiftState.entry
                // CAPS goes to OFF; every other mode, SINGLE included, goes straight to CAPS.
                entry.value = if (entry.value != ShiftMode.CAPS) ShiftMode.CAPS else ShiftMode.OFF
            }

            else -> {
                // Read once before onKeyPress, so both the case choice and the kana check below
                // see the shift state from before this key.
                val mode = model.shiftMode.value

                val pendingKey = pending
                val nowMillis = SystemClock.uptimeMillis()
                val useShiftedPendingKey = pendingKey != null &&
                    pendingKey.first == keyVal &&
                    nowMillis - pendingKey.second in 0..1_000L
                // Only a single lowercase a–z value takes this branch; e.g. shift SINGLE and "a"
                // again 800 ms later sends ("a", false).
                val (charCode, shiftFlag) = if (mode.isShifted && useShiftedPendingKey && keyVal.length == 1 && keyVal[0] in 'a'..'z') {
                    keyVal to false
                } else if (keyVal.length == 1 && (keyVal[0] in 'a'..'z' || keyVal[0] in 'A'..'Z')) {
                    // Otherwise letters follow the shift mode: "q" under SINGLE sends ("Q", true),
                    // and "Q" with shift OFF sends ("q", false).
                    val char = if (mode.isShifted) keyVal.uppercase() else keyVal.lowercase()
                    char to mode.isShifted
                } else {
                    val isUpperCase = mode.isShifted
                    // Non-letters and multi-character values pass unchanged, with the flag
                    // carrying the shift state.
                    keyVal to isUpperCase
                }
                callbacks.onKeyPress(charCode, shiftFlag)
                // Kana-case schemas keep the shift mode unless shift is held
                val currentSchemaId = uiState.currentSchemaId
                // Shift is kept only when it is not HELD, ASCII mode is off, and the schema's
                // profile reports kanaCase; describe is given null for its other two arguments.
                val shouldKeepModeForKanaSchema =
                    mode != ShiftMode.HELD &&
                        !uiState.isAsciiMode &&
                        InputProfiles.describe(currentSchemaId, null, null).capabilities.kanaCase
                if (!shouldKeepModeForKanaSchema) {
                    // Runs after onKeyPress, so the key is sent under the old shift mode before
                    // any change.
                    model.onCharacterTyped()
                }
            }
        }
    }
}

private class FullLayoutKeyAction(
    private val model: KeyboardViewModel,
    private val uiState: KeyboardUiState,
    private val callbacks: KeyboardCallbacks
) : (Any?) -> Unit {
    override fun invoke(o: Any?) { // T=String
        val keyVal = o as String
        when (keyVal) {
            "number" -> model.enterPanel(PanelType.NUMBER)

            "symbol" -> model.showOverlay(OverlayRoute.Symbol)

            "abc" -> {
                // Back to the full layout: English, T9 or Chinese keyboard
                val nextState = if (uiState.isAsciiMode) {
                    // ASCII mode is checked first, so ASCII mode on a T9 schema still gives the
                    // English layout.
                    KeyboardLayoutState.English
                } else if (isT9Schema(uiState.currentSchemaId)) {
                    KeyboardLayoutState.T9Pinyin
                } else {
                    KeyboardLayoutState.Chinese
                }
                model.setKeyboardState(nextState)
            }

            "emoji" -> model.showOverlay(OverlayRoute.Emoji)

            else -> callbacks.onKeyPress(keyVal, false)
        }
    }
}

private class ImeSwitchKeyAction(
    private val model: KeyboardViewModel,
    private val uiState: KeyboardUiState,
    private val callbacks: KeyboardCallbacks
) : (Any?) -> Unit {
    override fun invoke(o: Any?) { // T=String
        val keyVal = o as String
        when (keyVal) {
            "ime_switch" -> {
                callbacks.onCommitTypedBeforeModeChange?.invoke()
                // The typed text is committed before the switch key itself is forwarded to
                // onKeyPress.
                callbacks.onKeyPress(keyVal, false)
            }

            "number" -> {
                callbacks.onCommitTypedBeforeModeChange?.invoke()
                model.enterPanel(PanelType.NUMBER)
            }

            "symbol" -> model.showOverlay(OverlayRoute.Symbol)

            "abc" -> model.setKeyboardState(
                initialKeyboardLayoutState(uiState.currentSchemaId, uiState.isAsciiMode)
            )

            "emoji" -> model.showOverlay(OverlayRoute.Emoji)

            else -> callbacks.onKeyPress(keyVal, false)
        }
    }
}
