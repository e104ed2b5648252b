/*
 * Finishes a drag on the resize overlay. It decides whether the drag settles docked, ends the
 * morph, clears the in-flight rectangles and notifies the preview state, and only then may it
 * leave floating mode.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal data class KeyboardResizeOverlayDragEnd(
  val rectRef: Ref.ObjectRef<ResizeRect?>,
  val previewRect: MutableState<ResizeRect?>,
  val progress: MutableFloatState,
  val gesture: FloatingDockGesture,
  val dragRect: MutableState<ResizeRect?>,
  val previewStateHolder: MutableState<KeyboardResizePreviewState>,
  val floatingMode: MutableState<Boolean>,
  val dockProgress: MutableFloatState,
  val frames: MutableState<List<Pair<String, Rect>>>,
  val framesHolder: MutableState<List<Pair<String, Rect>>>,
) : Function0<Unit> {
  override operator fun invoke() {
    // This is sampled before the morph call, which receives previewRect and progress. Docking
    // needs both a preview rect and a progress of at least 1.
    val shouldEndDocked = previewRect.value != null && progress.floatValue >= 1f
    keyboardResizeOverlayLambda44EndMorph(gesture, previewRect, progress)
    rectRef.element = null
    dragRect.value = null
    previewStateHolder.value.onDragEnd()
    if (shouldEndDocked) keyboardResizeOverlayLambda44SwitchFloating(floatingMode, dockProgress, frames, framesHolder, false)
  }
}
