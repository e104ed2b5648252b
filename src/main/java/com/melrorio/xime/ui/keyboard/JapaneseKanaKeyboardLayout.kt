/*
 * Turns drags on the kana pad into flick directions and lays out the pad as four rows of five
 * keys. Each row has a side key at weight 1 at each end and kana keys at weight 1.3 between them.
 * A kana key types the choice for its direction through onInput. Side keys either send a code
 * string or call a cursor callback.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp
import com.melrorio.xime.viewmodel.KeyboardUiState
import kotlin.math.abs

/** A flick shorter than this many px is a tap. */
private const val FLICK_DISTANCE_PX = 40f

/** The direction a finger moved by [drag] from where it went down. */
fun kanaFlickDirection(drag: Offset): KanaFlickDirection = when {
    // Any drag under 40 px counts as a tap: (30, 20) is about 36 px, so it gives TAP.
    drag.getDistance() < FLICK_DISTANCE_PX -> KanaFlickDirection.TAP
    // Otherwise the larger axis wins, so (-50, 10) is LEFT. On a tie such as (30, -30) the
    // vertical branch decides, giving UP because y is negative.
    abs(drag.x) > abs(drag.y) -> if (drag.x < 0) KanaFlickDirection.LEFT else KanaFlickDirection.RIGHT
    else -> if (drag.y < 0) KanaFlickDirection.UP else KanaFlickDirection.DOWN
}

/**
 * 假名键盘：the twelve-key kana pad. A kana key types its tapped or flicked kana as romaji, letter by
 * letter, into the Japanese schema (whose composition shows the kana); marks and punctuation go as
 * they are. The 小゛゜ key asks the service to change the last kana ([JapaneseKanaAction.Modify]).
 * The side keys move the cursor, delete, type a space, switch mode and enter.
 */
@Composable
fun JapaneseKanaKeyboardLayout(
    onInput: (String) -> Unit,
    callbacks: KeyboardCallbacks,
    uiState: KeyboardUiState,
    modifier: Modifier = Modifier,
) {
    val (keyColor, textColor, specialColor) = keyColorsOf(uiState)
    // Lets the gesture coroutines, started once per key, call the newest onInput without
    // restarting.
    val latestInput = rememberUpdatedState(onInput)
    // Romaji made only of a–z goes out one letter per call, so "shi" is sent as "s", "h", "i".
    // Anything else, such as "「", goes out whole.
    val type: (KanaChoice) -> Unit = { choice ->
        if (choice.romaji.all { it in 'a'..'z' }) choice.romaji.forEach { latestInput.value(it.toString()) }
        else latestInput.value(choice.romaji)
    }

    // Without its own onClick, a side key sends its code, e.g. "delete", through onInput.
    @Composable
    fun RowScope.Side(label: String, code: String, onClick: () -> Unit = { onInput(code) }) {
        KeyButton(
            text = label,
            onClick = onClick,
            backgroundColor = specialColor,
            textColor = textColor,
            modifier = Modifier.weight(1f).fillMaxHeight().testTag("key:$code"),
            fontSize = 14.sp,
        )
    }

    @Composable
    fun RowScope.Kana(key: KanaFlickKey, tag: String) {
        // A plain array, not Compose state, holds the running drag, so moving the finger causes no
        // recomposition. It is cleared at each drag start.
        val flicked = remember { floatArrayOf(0f, 0f) }
        Box(
            Modifier.weight(1.3f).fillMaxHeight().testTag(tag).pointerInput(key) {
                // On drag end the summed offset picks the direction. A drag that never reaches 40
                // px still types the centre kana.
                detectDragGestures(
                    onDragStart = { flicked[0] = 0f; flicked[1] = 0f },
                    onDrag = { change, amount ->
                        change.consume()
                        flicked[0] += amount.x
                        flicked[1] += amount.y
                    },
                    onDragEnd = { type(key.choice(kanaFlickDirection(Offset(flicked[0], flicked[1])))) },
                )
            },
        ) {
            KeyButton(
                text = key.center.label,
                onClick = { type(key.center) },
                backgroundColor = keyColor,
                textColor = textColor,
                modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                fontSize = 20.sp,
            )
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        for (row in 0 until 3) {
            Row(Modifier.fillMaxWidth().weight(1f)) {
                when (row) {
                    // With a null onCursorMove, the arrow keys do nothing.
                    0 -> Side("←", "left") { callbacks.onCursorMove?.invoke(-1) }
                    1 -> Side("→", "right") { callbacks.onCursorMove?.invoke(1) }
                    else -> Side("123", "number")
                }
                for (column in 0 until 3) {
                    // row * 3 + column walks keys 0..8, e.g. row 2, column 1 is index 7, the や
                    // key. Index 9 (わ) and the last key (punctuation) go in the bottom row.
                    val key = japaneseKanaKeys[row * 3 + column]
                    Kana(key, "kana-key:${key.center.romaji}")
                }
                when (row) {
                    0 -> Side("⌫", "delete")
                    1 -> Side("空白", "space")
                    else -> Side(uiState.enterKeyText, "enter")
                }
            }
        }
        Row(Modifier.fillMaxWidth().weight(1f)) {
            Side(LocalTextModeLabel.current, "mode_switch")
            KeyButton(
                text = "小゛゜",
                onClick = { callbacks.onJapaneseKanaAction?.invoke(JapaneseKanaAction.Modify) },
                backgroundColor = keyColor,
                textColor = textColor,
                modifier = Modifier.weight(1.3f).fillMaxHeight().testTag("kana-modifier"),
                fontSize = 16.sp,
            )
            Kana(japaneseKanaKeys[9], "kana-key:${japaneseKanaKeys[9].center.romaji}")
            Kana(japaneseKanaKeys.last(), "kana-punctuation")
            Side("空白", "space")
        }
    }
}
