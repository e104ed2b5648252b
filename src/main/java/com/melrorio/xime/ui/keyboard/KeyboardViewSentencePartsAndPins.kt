/*
 * Builds the sentence-editing and candidate-pinning pieces of the Compose keyboard. It covers the
 * text that replaces a selected sentence span, drag-selection preview over that span, pin-card
 * icons, tappable word chips and horizontal swipe-to-move-cursor. The drag helpers share the drag
 * range, dragging flag, generation counter and preview session, and every state change is mirrored
 * to `onSentenceDragPreview`. `pinChoice` and `sentenceParts` turn callback lookups into UI
 * models, and return null when the card or chips should not appear.
 */
package com.melrorio.xime.ui.keyboard

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LayoutKind

/**
 * 改句时要替换进句子的文字：已选的词拼起来再接上当前待定文字；没选过词时用待定文字，
 * 编码未改动则退回原句中被选中的那一段。
 */
private fun sentenceReplacement(
    pickedWords: MutableState<List<Pair<String, String>>>,
    pendingText: MutableState<String>,
    pendingCode: MutableState<String>,
    session: SentenceEditSession,
): String {
    // Picked words take priority: their texts are joined and the pending text is appended, e.g.
    // picked ("你","ni"),("好","hao") with pending "吗" gives "你好吗".
    if (pickedWords.value.isNotEmpty()) {
        return pickedWords.value.joinToString("") { it.first } + pendingText.value
    }
    if (pendingCode.value.isNotEmpty()) {
        val text = pendingText.value
        if (text.isNotEmpty()) {
            return text
        }
        // With no pending text and the code unchanged from the session's original, the original
        // slice sentence[start, end) is kept, with start and end used directly as string indices.
        if (pendingCode.value == session.originalCode) {
            return session.snapshot.sentence.substring(session.start, session.end)
        }
    }
    // Empty when nothing was picked and no code is pending, or when the code changed but has
    // produced no text yet.
    return ""
}

/**
 * 拖选过程中预览选区：仅当快照仍对应当前引擎状态（同一修订号、首选仍是该句）且选区合法时才更新。
 */
private fun showSentenceDrag(
    candidateState: State<CandidateState>,
    callbacks: KeyboardCallbacks,
    dragRange: MutableState<Pair<Int, Int>?>,
    previewSession: MutableState<SentenceEditSession?>,
    session: SentenceEditSession,
) {
    val range = dragRange.value ?: return
    val candidates = candidateState.value
    val snapshot = session.snapshot
    // The snapshot is stale if the engine revision moved or the top candidate is no longer the
    // snapshot sentence, so the preview is left as it was.
    if (candidates.engineRevision != snapshot.revision ||
        candidates.candidates.firstOrNull() != snapshot.sentence
    ) {
        return
    }
    val (start, end) = range
    // start and end index into the snapshot boundaries, so end must stay below the boundary count,
    // e.g. 4 boundaries allow end up to 3, and the range must be non-empty.
    if (start < 0 || start >= end || end >= snapshot.boundaries.size) {
        return
    }
    // Only the span changes: the session id, schema and snapshot carry over from the drag's
    // session.
    val updated = SentenceEditSession(session.inputSessionId, session.schema, snapshot, start, end)
    previewSession.value = updated
    callbacks.onSentenceDragPreview?.invoke(updated)
}

private fun endSentenceDrag(
    callbacks: KeyboardCallbacks,
    dragGeneration: MutableIntState,
    dragging: MutableState<Boolean>,
    dragRange: MutableState<Pair<Int, Int>?>,
    previewSession: MutableState<SentenceEditSession?>,
) {
    // The counter is bumped before the range and preview are cleared, and null is then sent to the
    // preview callback so listeners drop their preview too.
    dragGeneration.intValue++
    dragging.value = false
    dragRange.value = null
    previewSession.value = null
    callbacks.onSentenceDragPreview?.invoke(null)
}

@Composable
fun PinCardIconView(icon: PinCardIcon, color: Color) {
    // Every variant is drawn in the same 22dp box.
    val modifier = Modifier.size(22.dp)
    when (icon) {
        PinCardIcon.Pin -> Icon(Icons.Filled.PushPin, null, modifier, color)
        PinCardIcon.Forget -> Icon(Icons.Outlined.DeleteOutline, null, modifier, color)
        // 取消置顶：空心图钉上再画一道斜线
        PinCardIcon.Unpin -> Icon(
            Icons.Outlined.PushPin,
            null,
            modifier.drawWithContent {
                drawContent()
                // The strike line runs corner to corner across the middle 70% of the icon.
                drawLine(
                    color,
                    Offset(size.width * 0.15f, size.height * 0.15f),
                    Offset(size.width * 0.85f, size.height * 0.85f),
                    strokeWidth = 2.dp.toPx(),
                )
            },
            color,
        )
        is PinCardIcon.PinAt -> Box(modifier, contentAlignment = Alignment.TopStart) {
            Icon(Icons.Filled.PushPin, null, Modifier.size(18.dp).align(Alignment.TopStart), color)
            Text(
                icon.position.toString(),
                modifier = Modifier.align(Alignment.BottomEnd),
                color = color,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 10.sp,
            )
        }
    }
}

/**
 * 把一段句子拆成可各自重选的字/词芯片，点谁选谁（见 [sentenceParts]）。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SentencePartChips(parts: List<String>, rimeConfig: Color, schemaId: String, onSelect: (String) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        parts.forEach { part ->
            key(schemaId, part) {
                Text(
                    part,
                    color = rimeConfig,
                    modifier = Modifier
                        .defaultMinSize(minHeight = 32.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, rimeConfig.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                        .clickable { onSelect(part) }
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                )
            }
        }
    }
}

/**
 * 键区滑动移光标（仅 KEYBOARD 模式且有回调时生效；否则原样返回 [Modifier]）。
 */
@Composable
fun keyboardSwipeCursor(
    onCursorMove: ((Int) -> Unit)?,
    preferences: KeyboardInputPreferences,
    cursorSwiping: MutableState<Boolean>,
): Modifier {
    // The gesture coroutine outlives recompositions, so it reads the latest callback through this
    // state and does not restart when only the callback changes.
    val latestOnCursorMove = rememberUpdatedState(onCursorMove)
    val cursorUnitPx = rememberCursorUnitPx()
    val rootView = LocalView.current.rootView
    if (onCursorMove != null && preferences.cursorGesture == CursorGestureMode.KEYBOARD) {
        return Modifier.pointerInput(preferences.cursorStepDp, preferences.cursorSwipeLines, cursorUnitPx) {
            val stepPx = preferences.cursorStepDp * cursorUnitPx
            // A zero or negative step would make the division meaningless, so detection is skipped
            // entirely.
            if (stepPx <= 0f) return@pointerInput
            var accumulated = 0f
            detectHorizontalDragGestures(
                onDragStart = {
                    accumulated = 0f
                    cursorSwiping.value = true
                },
                onDragEnd = { cursorSwiping.value = false },
                onDragCancel = { cursorSwiping.value = false },
            ) { change, dragAmount ->
                accumulated += dragAmount
                // 每累计一个步长移动一格光标，余量留到下次
                val steps = (accumulated / stepPx).toInt()
                // toInt truncates toward zero, so both directions keep their remainder, e.g. step
                // 20px and 45px gives 2 steps with 5px left, while -45px gives -2 steps with -5px
                // left.
                if (steps != 0) {
                    accumulated -= steps * stepPx
                    // The change is consumed and haptics fire only on drags that actually move the
                    // cursor.
                    change.consume()
                    rootView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    latestOnCursorMove.value?.invoke(steps)
                }
            }
        }
    }
    // The plain Modifier adds no gesture handling.
    return Modifier
}

/**
 * 候选的置顶卡：已置顶与否、当前位次、可选的"置顶到第 N 位"动作和置顶/取消动作。
 * 不在输入中或没有置顶回调时不出卡。
 */
fun pinChoice(callbacks: KeyboardCallbacks, state: CandidateState, candidate: String): PinChoice? {
    val onCandidatePin = callbacks.onCandidatePin
    if (onCandidatePin == null || !state.isComposing) {
        return null
    }
    val places = callbacks.candidatePinPlaces(candidate)
    // 有位次表时以首位是否 >= 0 判定已置顶，否则退回布尔状态；两者都没有就不出卡
    val pinned = if (places != null) {
        (if (places.isNotEmpty()) places[0] else -1) >= 0
    } else {
        // A null boolean state means pinning is unknown, so no card is shown.
        callbacks.candidatePinState(candidate) ?: return null
    }
    // The second entry is the place offered for "pin at", and 0 when absent.
    val nextPlace = places?.getOrNull(1) ?: 0
    // Pin-at is offered only for unpinned candidates whose next place is 2 through 27, e.g. places
    // [-1, 3] give pinned false and pin-at place 3.
    val onCandidatePinAt = callbacks.onCandidatePinAt?.takeIf { !pinned && nextPlace in 2 until 28 }
    // Negative first places clamp to 0, e.g. [2] gives current place 2 and pinned true, while [-1,
    // 3] gives 0.
    val currentPlace = places?.getOrNull(0)?.coerceAtLeast(0) ?: 0
    val pinAtPlace = if (onCandidatePinAt != null) nextPlace else 0
    val pinAt = if (onCandidatePinAt != null) {
        { onCandidatePinAt(candidate, nextPlace) }
    } else {
        null
    }
    // The toggle always requests the opposite of the current pinned state.
    val toggle = { onCandidatePin(candidate, !pinned) }
    return PinChoice(pinned, currentPlace, pinAtPlace, pinAt, toggle)
}

/**
 * 首选整句可拆成至少两个词时给出拆分结果和重选回调；拖选改句能接管的长句不拆。
 */
fun sentenceParts(
    callbacks: KeyboardCallbacks,
    state: CandidateState,
    sentence: String?,
    enabled: Boolean,
    profile: InputProfile,
    preferDragEdit: Boolean,
): SentenceParts? {
    val onReselectSentenceWord = callbacks.onReselectSentenceWord ?: return null
    // Chips are suppressed only when preferDragEdit is set, the sentence has at least 5
    // characters, and either usesSentenceDragEdit(profile) holds or the profile is pinyin on T9,
    // e.g. a 6-character T9 pinyin sentence has no chips but a 4-character one does.
    val chipsAllowed = (!usesSentenceDragEdit(profile) &&
        (profile.scheme != InputScheme.PINYIN || profile.layout.kind != LayoutKind.T9)) ||
        !(preferDragEdit && (sentence?.length ?: 0) >= 5)
    if (!chipsAllowed || !enabled || !state.isComposing || state.candidates.firstOrNull() != sentence) {
        return null
    }
    // Fewer than two words, or no split at all, means there is nothing to reselect.
    val words = callbacks.sentenceWords(sentence)?.takeIf { it.size >= 2 } ?: return null
    // The callback gets the whole word list along with the tapped index, so it can locate the word
    // inside the sentence.
    return SentenceParts(words) { index: Int -> onReselectSentenceWord(words, index) }
}
