package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.util.WeakHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Where a handwriting key goes: straight to the field, or first to the pad's candidates. */
enum class HandwritingOutputTarget { INPUT_FIELD, HANDWRITING_CAND_VIEW }

/** The handwriting delete key: a tap, and the start and end of a long press. */
enum class HandwritingSessionCommand { DeleteByStroke, DeleteStart, DeleteEnd }

/** The bottom row's keys and their weights; with the symbol row hidden, its delete key moves here. */
fun bottomKeys(showSymbols: Boolean): List<Pair<String, Float>> = buildList {
    add("symbols" to 1f)
    if (!showSymbols) add("delete" to 1f)
    add("space" to 3f)
    add("enter" to 1.5f)
}

/**
 * A key of the handwriting rows: "symbols" shows or hides the symbol row ([state]), "delete" deletes by
 * stroke. Toward [HandwritingOutputTarget.HANDWRITING_CAND_VIEW], space and enter pick the best
 * candidate while one is shown; otherwise the best candidate is committed and the key goes to the field.
 */
class HandwritingKeyAction(
    private val label: String,
    private val session: HandwritingInputSession,
    private val state: MutableState<Boolean>,
    private val target: HandwritingOutputTarget = HandwritingOutputTarget.INPUT_FIELD,
) : () -> Unit {
    override fun invoke() {
        when {
            label == "symbols" -> state.value = !state.value
            label == "delete" -> HandwritingSessionAction(session, state, HandwritingSessionCommand.DeleteByStroke)()
            target == HandwritingOutputTarget.HANDWRITING_CAND_VIEW && session.candidates.isNotEmpty() &&
                (label == "space" || label == "enter") -> session.onNewCharacter()
            else -> {
                session.onNewCharacter()
                session.onKey(label)
            }
        }
    }
}

private val deleteRepeats = WeakHashMap<HandwritingInputSession, Job>()

/**
 * The delete key's [command] on [session]: the last stroke goes, else the shown candidates, else a
 * character of the field; a long press deletes so every 50 ms until it ends.
 */
class HandwritingSessionAction(
    private val session: HandwritingInputSession,
    private val state: MutableState<Boolean>,
    private val command: HandwritingSessionCommand,
) : () -> Unit {
    override fun invoke() {
        when (command) {
            HandwritingSessionCommand.DeleteByStroke -> when {
                session.strokes.isNotEmpty() -> {
                    session.invalidate()
                    session.strokes = session.strokes.dropLast(1)
                    if (session.strokes.isNotEmpty()) session.schedule(session.pauseMillis(), null)
                }
                session.candidates.isNotEmpty() -> session.dropPreview()
                else -> session.onKey("delete")
            }
            HandwritingSessionCommand.DeleteStart -> {
                deleteRepeats.remove(session)?.cancel()
                deleteRepeats[session] = MainScope().launch {
                    while (isActive) {
                        HandwritingSessionAction(session, state, HandwritingSessionCommand.DeleteByStroke)()
                        delay(50)
                    }
                }
            }
            HandwritingSessionCommand.DeleteEnd -> deleteRepeats.remove(session)?.cancel()
        }
    }
}

private fun handwritingKeyGlyph(label: String): String = when (label) {
    "symbols" -> "符"
    "delete" -> "⌫"
    "space" -> "空格"
    "enter" -> "⏎"
    else -> label
}

/** One key of the handwriting rows; a long press runs [onLongPressStart] to [onLongPressEnd] instead of [action]. */
@Composable
fun HandwritingFunctionKey(
    label: String,
    action: () -> Unit,
    textColor: Color,
    backgroundColor: Color,
    modifier: Modifier,
    onLongPressStart: (() -> Unit)? = null,
    onLongPressEnd: (() -> Unit)? = null,
    contentDescription: String? = null,
) {
    Box(
        modifier = modifier
            .padding(2.dp)
            .background(backgroundColor, RoundedCornerShape(6.dp))
            .testTag("handwriting-key:$label")
            .semantics { if (contentDescription != null) this.contentDescription = contentDescription }
            .pointerInput(action, onLongPressStart, onLongPressEnd) {
                var held = false
                detectTapGestures(
                    onPress = {
                        held = false
                        try {
                            tryAwaitRelease()
                        } finally {
                            if (held) onLongPressEnd?.invoke()
                        }
                    },
                    onLongPress = if (onLongPressStart == null) null else { _ ->
                        held = true
                        onLongPressStart()
                    },
                    onTap = { action() },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(text = handwritingKeyGlyph(label), color = textColor)
    }
}
