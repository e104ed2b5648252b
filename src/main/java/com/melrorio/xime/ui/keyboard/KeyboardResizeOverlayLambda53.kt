/*
 * Packages the full set of overlay state and callbacks as a composable content lambda over a
 * BoxWithConstraintsScope. Invoking it passes every captured field, followed by the scope,
 * composer and change mask, straight to keyboardResizeOverlayLambda44. The order of the fields
 * here therefore has to line up with that function's positional parameters.
 */
package com.melrorio.xime.ui.keyboard

import android.content.res.Configuration
import android.view.View
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density

/**
 * As a data class, equality covers all 38 captured values. Two instances are equal only when every
 * state holder, callback and flag is equal.
 */
internal data class KeyboardResizeOverlayLambda53(
  val density: Density,
  val footerDp: Int,
  val view: View,
  val splitActive: Boolean,
  val currentPreviewRect: MutableState<ResizeRect?>,
  val floatingMode: MutableState<Boolean>,
  val dockEnabled: Boolean,
  val splitEnabled: Boolean,
  val onRectChange: (ResizeRect) -> Unit,
  val onConfirmFloating: (ResizeRect, Boolean, Boolean) -> Unit,
  val onGeometryChange: (KeyboardResizePreviewState) -> Unit,
  val freeze: Boolean,
  val minHeightState: MutableIntState,
  val heightDpState: MutableState<Int>,
  val isLandscape: Boolean,
  val isFloatingActive: Boolean,
  val gapDp: Int,
  val configuration: Configuration,
  val topInsetDp: Int,
  val bottomInsetDp: Int,
  val dragRect: MutableState<ResizeRect?>,
  val morphState: MutableState<KeyboardResizePreviewState>,
  val previewHolder: MutableState<KeyboardResizePreviewState?>,
  val onCancel: () -> Unit,
  val geometryHolder: MutableState<KeyboardResizePreviewState>,
  val onRotationConfirm: (KeyboardResizePreviewState) -> Unit,
  val onConfirm: (ResizeRect, Boolean, KeyboardResizePreviewState, ProtectedKeyboardSize) -> Unit,
  val currentWidthDp: MutableFloatState,
  val currentHeightDp: MutableFloatState,
  val opacity: MutableFloatState,
  val interactionSource: MutableInteractionSource,
  val protectedSize: ProtectedKeyboardSize,
  val minGapDp: Int,
  val onGeometry: (KeyboardResizePreviewState) -> Unit,
  val isDragging: Boolean,
  val previewRect: MutableState<ResizeRect?>,
  val rotationState: MutableFloatState,
  val rotationHolder: MutableState<KeyboardResizePreviewState?>,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
  // The scope, composer and changed arguments are the Compose content-lambda arguments, and
  // changed is forwarded without being modified.
  override operator fun invoke(
    scope: BoxWithConstraintsScope,
    composer: Composer,
    changed: Int,
  ) {
    // The captured fields go first and the scope, composer and changed arguments go last.
    // Reordering either list would misroute arguments that share a type, such as the several
    // MutableFloatState, MutableState and Int fields, without a type error.
    keyboardResizeOverlayLambda44(density, footerDp, view, splitActive, currentPreviewRect, floatingMode, dockEnabled, splitEnabled, onRectChange, onConfirmFloating, onGeometryChange, freeze, minHeightState, heightDpState, isLandscape, isFloatingActive, gapDp, configuration, topInsetDp, bottomInsetDp, dragRect, morphState, previewHolder, onCancel, geometryHolder, onRotationConfirm, onConfirm, currentWidthDp, currentHeightDp, opacity, interactionSource, protectedSize, minGapDp, onGeometry, isDragging, previewRect, rotationState, rotationHolder, scope, composer, changed)
  }
}
