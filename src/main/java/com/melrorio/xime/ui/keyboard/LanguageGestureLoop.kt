/*
 * Handles one touch on the language key as a single gesture. On press it starts a delayed job that
 * opens either the system input method picker or the language menu. It then follows the same
 * finger until release. While the menu is open, each move updates the shared pointer and
 * selection. On release the selected schema is switched to, or the menu stays open (sticky) if
 * nothing was selected. The finally block cancels the hold job, clears cursor-move suppression and
 * closes or pins the menu, including when the gesture is cancelled.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import com.melrorio.xime.settings.SchemaInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/** 一次触摸 = 一个手势：按住 holdSeconds 后打开输入法选择器或语言菜单，抬指时提交选中的方案 */
suspend fun AwaitPointerEventScope.languageGestureLoop(
    scope: CoroutineScope,
    suppressCursorMove: MutableState<Boolean>,
    hasMenu: Boolean,
    scroll: ScrollState,
    imePicker: MutableState<Boolean>,
    view: View,
    context: Context,
    holdSeconds: MutableState<Float>,
    schemas: MutableState<List<SchemaInfo>>,
    menuSchemas: MutableState<List<SchemaInfo>>,
    selectedId: MutableState<String?>,
    viewport: MutableState<Rect>,
    pointer: MutableState<Offset>,
    menuSticky: MutableState<Boolean>,
    edgeScrollArmed: MutableState<Boolean>,
    menuOpen: MutableState<Boolean>,
    keyScreenPosition: MutableState<Offset>,
    currentRowHeight: MutableState<Float>,
    switchSchema: MutableState<((String) -> Unit)?>,
) {
    // The down is watched in the Initial pass, including already-consumed events, and the gesture
    // is then dropped right away if another handler has consumed it.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    if (down.isConsumed) return
    var pickerShown = false
    suppressCursorMove.value = true
    val holdJob: Job?
    if (imePicker.value) {
        holdJob = scope.launch {
            // The hold time is read at press time; for example, 0.4 seconds becomes a 400 ms
            // delay.
            delay((holdSeconds.value * 1000f).roundToLong())
            // After the picker is shown, the rest of this finger's events are consumed until it
            // lifts.
            pickerShown = true
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
        }
    } else if (hasMenu) {
        // 按住 holdSeconds 弹出语言菜单
        holdJob = scope.launch {
            languageMenuOpenJob(holdSeconds,schemas,menuSchemas,selectedId,viewport,pointer,menuSticky,edgeScrollArmed,menuOpen,suppressCursorMove,view)
        }
    } else {
        holdJob = null
    }
    var selection: String? = null
    // 抬指时没有选中任何方案则菜单保持打开
    var sticky = false
    try {
        while (true) {
            // Only the pointer that started the gesture is followed; if it is missing from an
            // event, the gesture ends.
            val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id }
                ?: break
            val position = change.position
            val pressed = change.pressed
            // A change consumed by another handler ends the gesture without selecting anything.
            if (change.isConsumed) break
            if (pickerShown) {
                change.consume()
                if (pressed) continue
                break
            } else if (menuOpen.value) {
                change.consume()
                // Adds the stored key position to the key-local touch position so the pointer can
                // be compared with the viewport rect.
                pointer.value = keyScreenPosition.value + position
                selectedId.value = languageMenuSelection(
                    menuSchemas.value,
                    pointer.value,
                    viewport.value,
                    scroll.value,
                    currentRowHeight.value,
                    selectedId.value,
                )
                if (pressed) continue
                // On release the current selection is committed. A null selection means the finger
                // lifted on no row, so the menu is kept open as sticky instead of closed.
                selection = selectedId.value
                sticky = selection == null
                break
            } else {
                // Without an open menu, the gesture continues only while the finger is down inside
                // the key's size; sliding out or lifting ends it and cancels the pending hold.
                val inside = position.x >= 0f && position.y >= 0f &&
                    position.x <= size.width && position.y <= size.height
                if (pressed && inside) continue
                break
            }
        }
    } finally {
        // Cancelling here stops a picker or menu open that has not fired yet, for example when the
        // finger lifts before the hold time.
        holdJob?.cancel()
        suppressCursorMove.value = false
        if (sticky) {
            menuSticky.value = true
            // The pointer becomes non-finite, so the edge-scroll loop stops tracking a finger that
            // is no longer down.
            pointer.value = Offset.Unspecified
        } else {
            closeMenu(menuOpen,menuSticky,selectedId,pointer, edgeScrollArmed)
        }
    }
    // The switch runs after the finally block, so the menu is already closed when the callback is
    // called.
    if (selection != null) {
        switchSchema.value?.invoke(selection)
    }
}
