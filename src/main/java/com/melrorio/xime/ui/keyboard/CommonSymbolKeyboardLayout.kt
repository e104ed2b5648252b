package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.viewmodel.KeyboardViewModel

/** The symbols of the panel's second row (five) and third row (four): full-width forms first. */
private val commonSymbolTopRow = listOf(
    SymbolKey("，", ","), SymbolKey("。", "."), SymbolKey("？", "?"), SymbolKey("！", "!"), SymbolKey("：", ":"),
)
private val commonSymbolBottomRow = listOf(SymbolKey("；", ";"), SymbolKey("（", "("), SymbolKey("）", ")"), SymbolKey("@", "@"))

/**
 * The common-symbol panel: digits, the symbols typed most (full-width outside [asciiMode]), the
 * key to the whole symbol board, the way back to the text keyboard, the number panel and space.
 * Every key goes to [onKey] as its label ("符号", "mode", "123", " " for the function keys).
 */
@Composable
fun CommonSymbolKeyboardLayout(
    onKey: (String) -> Unit,
    asciiMode: Boolean,
    keyColor: Color,
    textColor: Color,
    specialKeyColor: Color,
    specialTextColor: Color,
    shadow: Boolean,
    elevation: Dp,
    cornerRadius: Dp,
    keySpacingHorizontal: Dp?,
    keySpacingVertical: Dp?,
    modifier: Modifier,
) {
    Column(
        modifier.fillMaxSize().testTag("common-symbol-panel")
            .padding(horizontal = keySpacingHorizontal ?: 2.dp, vertical = keySpacingVertical ?: 2.dp),
    ) {
        commonSymbolKeyRows(
            commonSymbolTopRow, commonSymbolBottomRow, onKey, {}, !asciiMode, keyColor, textColor, specialKeyColor,
            specialTextColor, true, cornerRadius.value, if (shadow) elevation.value else 0f,
        )
    }
}

/**
 * The common-symbol panel's keys: a symbol is typed as it is, space as the space key; "符号" opens
 * the symbol board, "123" the number panel and "mode" goes back to the text keyboard.
 */
internal class CommonSymbolPanelKeyAction(
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel,
) : (Any?) -> Unit {
    override fun invoke(action: Any?) { // T=String
        val keyVal = action as String
        when (keyVal) {
            "符号" -> model.showOverlay(OverlayRoute.Symbol)
            "123" -> model.enterPanel(PanelType.NUMBER)
            "mode" -> model.returnToTextKeyboard()
            " " -> callbacks.onKeyPress("space", false)
            else -> (callbacks.onCommitExactText ?: callbacks.onCommitText)?.invoke(keyVal)
        }
    }
}
