package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp
import com.melrorio.xime.rime.strokeGlyphs
import com.melrorio.xime.viewmodel.KeyboardUiState

/** The stroke pad's keys, row by row: the five strokes as the stroke schema spells them. */
private val StrokeRows = listOf(listOf("h", "s", "p"), listOf("n", "z"))

/**
 * 笔画键盘：横 h, 竖 s, 撇 p, 点 n and 折 z, typed as the letters Rime's stroke schema reads and
 * labelled with their stroke glyphs. The side keys hold
 * the stroke pad's symbols; the bottom row the number panel, the mode key, space and enter.
 */
@Composable
fun StrokeKeyboardLayout(
    onInput: (String) -> Unit,
    uiState: KeyboardUiState,
    modifier: Modifier = Modifier,
) {
    val (keyColor, textColor, specialColor) = keyColorsOf(uiState)
    val symbols = SideSymbolTarget.STROKE.resolve(null)

    @Composable
    fun RowScope.Key(label: String, code: String, color: Color, weight: Float = 1f, fontSize: Int = 22) {
        KeyButton(
            text = label,
            onClick = { onInput(code) },
            backgroundColor = color,
            textColor = textColor,
            modifier = Modifier.weight(weight).fillMaxHeight().testTag("stroke-key:$code"),
            fontSize = fontSize.sp,
        )
    }

    Column(modifier = modifier.fillMaxWidth()) {
        StrokeRows.forEachIndexed { index, strokes ->
            Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                symbols.getOrNull(index)?.let { Key(it, it, specialColor, fontSize = 18) }
                strokes.forEach { Key(strokeGlyphs(it), it, keyColor, weight = 1.4f) }
                // The second row's third place: the pad's next symbol.
                if (strokes.size < 3) symbols.getOrNull(StrokeRows.size)?.let { Key(it, it, keyColor, weight = 1.4f, fontSize = 18) }
                if (index == 0) Key("删除", "delete", specialColor, fontSize = 14) else Key("重输", "clear_composition", specialColor, fontSize = 14)
            }
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            Key("123", "number", specialColor, fontSize = 14)
            Key(LocalTextModeLabel.current, "mode_switch", specialColor, fontSize = 14)
            Key("空格", "space", keyColor, weight = 2.8f, fontSize = 14)
            Key(uiState.enterKeyText, "enter", specialColor, fontSize = 14)
        }
    }
}
