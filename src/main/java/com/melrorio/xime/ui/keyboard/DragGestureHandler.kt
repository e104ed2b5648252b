/*
 * Adapts pointerDragGesture to a PointerInputEventHandler: each gesture, together with the shared
 * drag state, goes to pointerDragGesture, which starts a long-press drag, reorders order under the
 * pointer and calls save on drop. All state sits in the MutableStates passed in, which the
 * edge-scroll loop also reads.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/**
 * 拖拽手势处理器 — [PointerInputEventHandler] 的实现，对每次手势执行拖拽排序逻辑。
 */
class DragGestureHandler(
  private val save: MutableState<((List<String>) -> Unit)?>,
  private val scope: CoroutineScope,
  private val haptic: HapticFeedback,
  private val rowBounds: MutableState<Rect>,
  private val pointer: MutableState<Offset>,
  private val order: MutableState<List<String>>,
  private val bounds: Map<String, Rect>,
  private val dragged: MutableState<String?>,
  private val latestIds: MutableState<List<String>>,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // save is checked only when this handler starts; if it is null then, no gesture is watched
    // until pointer input restarts.
    if (save.value == null) return // 无保存回调时不启用拖拽排序
    awaitEachGesture {
      pointerDragGesture(scope, haptic, rowBounds, pointer, order, bounds, dragged, latestIds, save)
    }
  }
}
