/*
 * Lays out the handwriting keyboard's bottom area. When showSymbols is true, it places the
 * caller's content in a full-width box, then a symbol row of equal-weight symbol keys followed by
 * a fixed-width delete key. The bottom key row is drawn in every case. Each key's action object is
 * built from its label, the session and the shared state, and is remembered with those values as
 * keys, so it is rebuilt only when one of them changes. Both rows share rowHeight and
 * backgroundColor and carry test tags.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.InputLanguage

@Composable
fun HandwritingKeyboardRow(
    showSymbols: Boolean,
    rowHeight: Dp,
    backgroundColor: Color,
    content: @Composable () -> Unit,
    symbols: List<String>,
    state: MutableState<Boolean>,
    session: HandwritingInputSession,
    keyTextColor: Color,
    keyBackground: Color,
    spaceTextColor: Color,
    spaceBackground: Color,
    deleteWidth: Dp,
    language: InputLanguage,
) {
    // The content box and the symbol row exist only in symbol mode. The bottom row below is drawn
    // either way, and bottomKeys receives the same flag.
    if (showSymbols) {
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .background(backgroundColor, RectangleShape)
                .testTag("handwriting-symbol-row"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each resolved symbol gets weight 1f. The fixed-width delete key is measured first,
            // so with 4 symbols each symbol key takes a quarter of the remaining width.
            SideSymbolTarget.HANDWRITING_ROW.resolve(symbols).forEach { symbol ->
                val action = remember(symbol, session, state) {
                    HandwritingKeyAction(symbol, session, state)
                }
                HandwritingFunctionKey(
                    label = symbol,
                    action = action,
                    textColor = spaceTextColor,
                    backgroundColor = spaceBackground,
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
            }
            // A tap sends DeleteByStroke. The start and end of a long press send DeleteStart and
            // DeleteEnd, each as a separately remembered action on the same session and state.
            HandwritingFunctionKey(
                label = "delete",
                action = remember(state, session) {
                    HandwritingSessionAction(session, state, HandwritingSessionCommand.DeleteByStroke)
                },
                textColor = keyTextColor,
                backgroundColor = keyBackground,
                modifier = Modifier.width(deleteWidth).fillMaxHeight(),
                onLongPressStart = remember(state, session) {
                    HandwritingSessionAction(session, state, HandwritingSessionCommand.DeleteStart)
                },
                onLongPressEnd = remember(state, session) {
                    HandwritingSessionAction(session, state, HandwritingSessionCommand.DeleteEnd)
                },
            )
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(rowHeight)
            .background(backgroundColor, RectangleShape)
            .testTag("handwriting-bottom-row"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each entry splits into a label and a relative weight. For example, entries weighted 1f
        // and 3f give the second key three quarters of the row.
        bottomKeys(showSymbols).forEach { (label, weight) ->
            val isSpace = label == "space"
            val action = remember(label, session, state) {
                // Unlike the symbol keys, bottom-row actions are built with the
                // HANDWRITING_CAND_VIEW output target.
                HandwritingKeyAction(label, session, state, HandwritingOutputTarget.HANDWRITING_CAND_VIEW)
            }
            HandwritingFunctionKey(
                label = label,
                action = action,
                textColor = if (isSpace) spaceTextColor else keyTextColor,
                backgroundColor = if (isSpace) spaceBackground else keyBackground,
                modifier = Modifier.weight(weight).fillMaxHeight(),
                contentDescription = if (isSpace) language.displayName + "手写" else label,
            )
        }
    }
}
