/*
 * Handles a toolbar key press, one gesture per down: release is raced against the long-press
 * timeout, and the press then becomes a click, a cancel, or a drag-to-select menu. The lit row
 * comes from optionMenuSelection over bounds kept in the shared state. PressInteraction events
 * mirror each outcome on the interaction source.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import com.melrorio.xime.keyboard.ToolbarPressMenu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 工具栏按键的按压手势：长按超时前抬起触发点击；超时后弹出选项菜单，
 * 拖动时高亮命中的行，抬起时选择高亮项（与当前值不同才回调）。
 */
suspend fun PointerInputScope.toolbarPressMenuHandler(
  source: MutableInteractionSource,
  onClick: () -> Unit,
  menu: () -> ToolbarPressMenu?,
  onLongPress: () -> Unit,
  state: ToolbarPressMenuState,
  scope: CoroutineScope,
) {
  awaitEachGesture {
    // requireUnconsumed = false lets the gesture start even when another handler has already
    // consumed the down.
    val down = awaitFirstDown(requireUnconsumed = false)
    val press = PressInteraction.Press(down.position)
    source.tryEmit(press)
    // true：超时前抬起；false：按压被取消；null：达到长按时长
    val released = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
      var outcome: Boolean? = null
      while (outcome == null) {
        val ch = awaitPointerEvent().changes.firstOrNull { it.id == down.id }
        outcome = when {
          // If the tracked pointer is missing from the event, the press ends as cancelled rather
          // than clicked.
          ch == null -> false
          !ch.pressed -> true
          else -> null
        }
      }
      outcome
    }
    when (released) {
      true -> {
        source.tryEmit(PressInteraction.Release(press))
        onClick()
      }
      false -> source.tryEmit(PressInteraction.Cancel(press))
      null -> {
        val m = menu()
        if (m == null) {
          source.tryEmit(PressInteraction.Cancel(press))
          return@awaitEachGesture
        }
        onLongPress()
        // Options, highlight and rows are cleared first, so bounds or highlights left from an
        // earlier menu are not hit-tested before the new rows report in.
        state.options = null
        state.highlighted = null
        state.rows.clear()
        state.open = true
        val job = scope.launch { state.showMenu(m) }
        try {
          while (true) {
            val ch = awaitPointerEvent(PointerEventPass.Main).changes.firstOrNull { it.id == down.id }
            if (ch != null) {
              ch.consume()
              // state.origin is added to the local position to match the screen-px rows. The
              // previous highlight is passed in, so a sideways drag keeps it.
              state.highlighted = optionMenuSelection(state.rowList(), state.origin + ch.position, state.highlighted)
              if (ch.pressed) continue
            }
            val options = state.options
            val choice = state.highlighted?.let { index -> options?.options?.getOrNull(index) }
            // Releasing with nothing lit, or on the value already selected, makes no callback.
            if (options != null && choice != null && choice != options.selected) {
              m.onChoose(options.key, choice)
            }
            break
          }
        } finally {
          // This runs on release and on gesture cancellation alike, so the menu job stops, open
          // resets, and the press always gets its Release.
          job.cancel()
          state.open = false
          source.tryEmit(PressInteraction.Release(press))
        }
      }
    }
  }
}

/**
 * The option row under [point] (screen px). Off the rows but level with them the lit row stays
 * [current]; above or below them none is lit.
 */
internal fun optionMenuSelection(rows: List<Rect>, point: Offset, current: Int?): Int? {
  // Rect.contains is half-open: with rows spanning y 0..40 and 40..80, a point at y=40 hits row 1,
  // and overlapping rows go to the first. A point at (150, 50) outside both keeps current because
  // y lies within 0..80, while y=90 gives null.
  val hit = rows.indexOfFirst { it.contains(point) }
  if (hit >= 0) return hit
  if (rows.isEmpty()) return null
  return current.takeIf { point.y in rows.minOf { it.top }..rows.maxOf { it.bottom } }
}
