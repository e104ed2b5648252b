/*
 * Rebuilds the overlay's keyboard rectangle from the protected size, or from a computed fallback,
 * and pushes the result to the listeners. It first drives progress to 1 and reports it, then
 * branches on the live floating flag. Floating layouts rebuild a rect anchored at the current
 * floating bottom, while docked layouts restore the bottom padding and build a fixed keyboard
 * rect. Both branches report through onRectChange and update the size states, and the preview
 * holder's drag-end callback runs last.
 */
package com.melrorio.xime.ui.keyboard

import android.content.res.Configuration
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlin.math.roundToInt

internal data class KeyboardResizeOverlayLambda6(
  val splitActive: Boolean,
  val previewState: KeyboardResizePreviewState,
  val dragOffset: MutableFloatState?,
  val fallbackRect: ResizeRect,
  val protectedSize: ProtectedKeyboardSize?,
  val viewRect: ResizeRect,
  val density: Density,
  val gapDp: Int,
  val onRectChange: (ResizeRect) -> Unit,
  val bottomPaddingDp: Int,
  val configuration: Configuration,
  val isFloating: Boolean,
  val minHeightDp: Int,
  val initialHeightDp: Int,
  val progressState: MutableFloatState,
  val onProgressChange: MutableState<(Float) -> Unit>,
  val isFloatingState: MutableState<Boolean>,
  val overrideRectState: MutableState<ResizeRect?>,
  val widthDpState: MutableFloatState,
  val heightDpState: MutableFloatState,
  val gapState: MutableFloatState,
  val onBottomPaddingChangeState: MutableState<(Int) -> Unit>,
  val previewStateHolder: MutableState<KeyboardResizePreviewState>,
) : Function0<Unit> {
  override operator fun invoke() {
    // Progress is written first and then read back, so the callback always receives 1.
    progressState.floatValue = 1f
    onProgressChange.value.invoke(progressState.floatValue)

    if (splitActive) previewState.onSplitGapChange(-1f)

    // This branches on the live isFloatingState rather than the captured isFloating flag, which
    // only feeds keyboardHeightBounds below.
    if (isFloatingState.value) {
      dragOffset?.floatValue = 0f

      // An override rect takes precedence over fallbackRect, and its bottom becomes the anchor
      // that the rebuilt rect keeps.
      val floatingRect = overrideRectState.value ?: fallbackRect
      val targetBottom = floatingRect.bottom
      if (protectedSize != null) {
        val keyboardRect = previewState.bounds ?: viewRect
        // Split layouts keep the keyboard rect's full pixel width. Otherwise the width is
        // protectedSize.width in dp times density, so 360 dp at density 2 gives 720 px.
        val keyboardWidthPx = if (splitActive) keyboardRect.width else protectedSize.width * density.density
        // The height includes the gap, so 250 dp plus a 10 dp gap at density 2 gives 520 px above
        // targetBottom.
        val visualHeightPx = (protectedSize.height + gapDp) * density.density
        // The rect is centred on keyboardRect.centerX and passed through coerceInside against
        // keyboardRect before it is reported.
        val targetRect =
          coerceInside(
            ResizeRect(
              left = keyboardRect.centerX - keyboardWidthPx / 2f,
              top = targetBottom - visualHeightPx,
              right = keyboardRect.centerX + keyboardWidthPx / 2f,
              bottom = targetBottom,
            ),
            keyboardRect,
          )
        onRectChange(targetRect)
        // The size states come from the final rect, so gapDp is subtracted back out of the height:
        // 520 px / 2 − 10 = 250 dp.
        widthDpState.floatValue = targetRect.width / density.density
        heightDpState.floatValue = (targetRect.height / density.density) - gapDp
      } else {
        // Without a protected size, the floating rect is reported unchanged and the width and
        // height states are left untouched.
        onRectChange(floatingRect)
      }
    } else {
      // In the docked branch, the bottom padding goes to the gap state, the preview state and the
      // padding callback, in that order.
      gapState.floatValue = bottomPaddingDp.toFloat()
      previewState.onBottomPaddingChange(bottomPaddingDp)
      onBottomPaddingChangeState.value.invoke(bottomPaddingDp)
      // The preview's fixedHeightRange wins, and keyboardHeightBounds is computed only when that
      // range is null.
      val heightBounds =
        previewState.fixedHeightRange
          ?: keyboardHeightBounds(
            screenHeightDp = configuration.screenHeightDp,
            restoreMinHeightDp = minHeightDp,
            isFloating = isFloating,
          )
      // The width is rounded to the nearest dp: 1081 px at density 2.625 is about 411.8, which
      // gives 412.
      val currentWidthDp = (viewRect.width / density.density).roundToInt()
      // With no protected size, one is derived using the current width for both width and restore
      // width. The initial height is clamped into heightBounds, with zero gap and landscape set to
      // false.
      val currentProtectedSize =
        protectedSize
          ?: protectKeyboardSize(
            width = currentWidthDp,
            restoreWidth = currentWidthDp,
            restoreHeight = initialHeightDp.coerceIn(heightBounds),
            gap = 0,
            aspectLimits = previewState.aspectLimits,
            landscape = false,
            null,
          )
      val targetRect =
        fixedKeyboardRect(
          containerWidthPx = viewRect.width,
          containerHeightPx = viewRect.height,
          keyboardHeightPx = currentProtectedSize.height * density.density,
          barHeightPx = bottomPaddingDp * density.density,
          fixedBottomPaddingPx = previewState.fixedBottomInsetDp * density.density,
          keyboardWidthPx =
            if (splitActive) viewRect.width else currentProtectedSize.width * density.density,
          0f,
          density.density,
        )
      onRectChange(targetRect)
      // The height state comes from the protected size rather than the rect, and the width state
      // is not updated in this branch.
      heightDpState.floatValue = currentProtectedSize.height.toFloat()
    }

    // The holder is read at call time, so a preview state swapped in after construction still
    // receives the drag-end notification.
    previewStateHolder.value.onDragEnd.invoke()
  }
}
