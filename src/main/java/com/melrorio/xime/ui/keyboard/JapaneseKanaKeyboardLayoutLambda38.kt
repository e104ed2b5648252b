/*
 * Stacks two keys of equal weight in a column: a mode or number key above a symbol key. The first
 * key's label depends on isKanaMode. Its tap wrapper is remembered with both onInput and
 * isKanaMode as keys, so switching modes rebuilds it. When onSymbolSwipe is set, the symbol key
 * becomes a CtrlSymbolKeyButton that uses slideTargets and a hold time read from
 * LocalKeyboardInputPreferences. Otherwise it is a plain KeyButton. Each wrapper is reused across
 * recompositions until its callback changes.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.`CheckboxKt$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

class JapaneseKanaKeyboardLayoutLambda38(
    private val isKanaMode: Boolean,                // 是否假名模式
    private val onInput: ((String) -> Unit)?,       // 输入
    private val backgroundColor: Color,             // 背景颜色
    private val contentColor: Color,                // 内容颜色
    private val onModeSwitch: ((String) -> Unit)?,  // 模式切换
    private val enabled: Boolean,                   // 是否可用
    private val onSymbolSwipe: ((String) -> Unit)?, // 符号滑动
    private val slideTargets: ShiftSlideTargets,    // shift 滑动目标
    private val paddingX: Float,                    // X 方向内边距
    private val paddingY: Float                     // Y 方向内边距
) {

    @Composable
    operator fun ColumnScope.invoke() {
        // In kana mode the label is the escaped kana string; in any other mode it is "123".
        val inputLabel = if (isKanaMode) {
            "\u3042\u3044\u3046"
        } else {
            "123"
        }

        val modeLabel = Modifier.weight(1.0f)
            .testTag("kana-number")

        val label = inputLabel

        var sp: TextUnit = 16.sp

        val colorProducer = remember(onInput, isKanaMode) {
            `CheckboxKt$$ExternalSyntheticLambda0`(onInput, isKanaMode, 2)
        }

        val longClick = sp

        val modeLongClick = remember(onModeSwitch) { InfoPanelLambda3(28, onModeSwitch) }

        // Padding is passed as zero here whatever paddingX and paddingY hold; those two values
        // reach only the CtrlSymbolKeyButton branch.
        KeyButton(label =  label,
            onClick = colorProducer,
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            modifier = modeLabel,
            textSize = longClick,
            onLongClick = modeLongClick,
            enabled = enabled,
            paddingX = 0.0f,
            paddingY = 0.0f,
            tabularFigures = false)

        if (onSymbolSwipe != null) {
            val context = LocalKeyboardInputPreferences.current
            // The preference value is normalized before use, so the raw setting is never passed on
            // directly.
            val holdSeconds = normalizeSymbolKeyHoldSeconds(context.symbolKeyHoldSeconds)
            val slideTargetsVar: ShiftSlideTargets = slideTargets
            // Seconds become whole milliseconds by rounding; for example, a normalized 0.75 s
            // gives 750 ms.
            val normalizeSymbolKeyHoldSeconds = (holdSeconds * 1000.0f).roundToInt().toLong()

            // swipeUp wraps onInput and swipeDown wraps onModeSwitch. Both are passed by position
            // to CtrlSymbolKeyButton, one on each side of onSymbolSwipe.
            val swipeUp = remember(onInput) { InfoPanelLambda3(29, onInput) }

            val swipeDown = remember(onModeSwitch) { KeyboardViewLambda1(1, onModeSwitch) }

            val symbolModifier = Modifier.weight(1.0f)
                .testTag("kana-symbol")
            val enabled2 = enabled
            val paddingX2 = paddingX
            val paddingY2 = paddingY
            CtrlSymbolKeyButton("!@#", slideTargetsVar,normalizeSymbolKeyHoldSeconds,
                swipeUp,onSymbolSwipe,swipeDown,backgroundColor,contentColor,symbolModifier,enabled2,paddingX2,paddingY2)
        } else {

            // Without onSymbolSwipe, the symbol key is a plain KeyButton whose tap goes through a
            // wrapper on onInput and whose long press goes through a wrapper on onModeSwitch, with
            // 16 sp text.
            val token = remember(onInput) { KeyboardViewLambda1(2, onInput) }


            val selectedComponentY = Modifier.weight(1.0f)
                .testTag("kana-symbol")

            sp = 16.sp

            val spId = sp

            val swipeDownComponent = remember(onModeSwitch) { KeyboardViewLambda1(3, onModeSwitch) }

            KeyButton("!@#",token, backgroundColor,contentColor,
                selectedComponentY, spId,swipeDownComponent,enabled,0.0f,0.0f,false)

        }
    }
}
