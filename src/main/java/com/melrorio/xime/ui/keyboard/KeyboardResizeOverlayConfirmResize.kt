/*
 * Captures the overlay's confirm-resize inputs as a parameterless callable, so the confirm action
 * can be passed around as a plain function value. Invoking it forwards every captured field, in
 * declaration order, to keyboardResizeOverlayLambda44ConfirmResize. The mutable state holders are
 * shared references, so values written into them after construction are visible to that call.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density

/**
 * As a data class, its equality compares all fourteen fields, including the lambdas and the state
 * holders.
 */
internal data class KeyboardResizeOverlayConfirmResize(
  val previewState: KeyboardResizePreviewState,
  val viewRect: ResizeRect,
  val footerDp: Int,
  val density: Density,
  val splitActive: Boolean,
  val rotationState: MutableFloatState,
  val onConfirm: (ProtectedKeyboardSize, Float, Boolean, Int) -> Unit,
  val currentPreviewRectDelegate: MutableState<ResizeRect?>,
  val floatingModeDelegate: MutableState<Boolean>,
  val currentWidthDpDelegate: MutableFloatState,
  val currentHeightDpDelegate: MutableFloatState,
  val currentOnGeometryChangeDelegate: MutableState<(KeyboardResizePreviewState) -> Unit>,
  val onRotationConfirm: (KeyboardResizePreviewState) -> Unit,
  val opacityDelegate: MutableFloatState,
) : Function0<Unit> {
  override operator fun invoke() {
    keyboardResizeOverlayLambda44ConfirmResize(
      previewState,
      viewRect,
      footerDp,
      density,
      splitActive,
      rotationState,
      onConfirm,
      currentPreviewRectDelegate,
      floatingModeDelegate,
      currentWidthDpDelegate,
      currentHeightDpDelegate,
      currentOnGeometryChangeDelegate,
      onRotationConfirm,
      opacityDelegate,
    )
  }
}
