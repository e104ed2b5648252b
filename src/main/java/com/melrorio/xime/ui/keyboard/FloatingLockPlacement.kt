/*
 * Places the measured items of a lazy staggered grid, applying placement animations, reversing the
 * main axis when asked and adding a fixed extra offset. During lookahead it only records each
 * target offset on the animation. In the main pass it places each item at the lookahead offset, or
 * the current one if unset, plus the animation delta.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScopeImpl
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridMeasuredItem
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.util.fastForEachIndexed

private class FloatingLockPlacement(
  private val items: List<LazyStaggeredGridMeasuredItem>,
  private val reverse: Boolean,
  private val extraOffset: IntOffset,
  private val impl: LazyLayoutMeasureScopeImpl,
) : (Placeable.PlacementScope) -> Unit {
  override fun invoke(scope: Placeable.PlacementScope) {
    items.forEach { item ->
      val lookingAhead = impl.isLookingAhead
      val isVertical = item.isVertical
      // mainAxisLayoutSize stays Int.MIN_VALUE until the item is positioned, so placing before
      // then is rejected.
      require(item.mainAxisLayoutSize != Int.MIN_VALUE) { "position() should be called first" }
      item.placeables.fastForEachIndexed { index, placeable ->
        val mainAxisSize = if (isVertical) placeable.height else placeable.width
        // A placeable starting at or before this offset ends at or before minMainAxisOffset.
        val realMainAxisOffset = item.minMainAxisOffset - mainAxisSize
        val maxOffset = item.maxMainAxisOffset
        var crossAxisOffset = item.offset
        val animation = item.animator.getAnimation(index, item.key)
        var finalOffset: IntOffset
        val layer =
          if (animation != null) {
            if (lookingAhead) {
              animation.lookaheadOffset = crossAxisOffset
            } else {
              // An unset lookahead offset is stored as (Int.MAX_VALUE, Int.MAX_VALUE).
              finalOffset =
                if (animation.lookaheadOffset != IntOffset(Int.MAX_VALUE, Int.MAX_VALUE)) animation.lookaheadOffset
                else crossAxisOffset
              finalOffset += animation.placementDelta
              // When the current and the animated positions both lie at or beyond the same bound,
              // the animation's path stays outside the min..max range, so the animation is
              // cancelled.
              if (
                (item.getMainAxis(crossAxisOffset) <= realMainAxisOffset &&
                  item.getMainAxis(finalOffset) <= realMainAxisOffset) ||
                  (item.getMainAxis(crossAxisOffset) >= maxOffset &&
                    item.getMainAxis(finalOffset) >= maxOffset)
              ) {
                animation.cancelPlacementAnimation()
              }
              crossAxisOffset = finalOffset
            }
            animation.layer
          } else {
            null
          }
        // Mirrors only the main axis. Vertically, y becomes layoutSize - y - height; for example,
        // 1000 - 100 - 200 = 700. Horizontally, x is mirrored the same way using the width.
        if (reverse) {
          val mainAxisOffset =
            if (isVertical) crossAxisOffset.x
            else item.mainAxisLayoutSize - crossAxisOffset.x - mainAxisSize
          crossAxisOffset =
            IntOffset(
              x = mainAxisOffset,
              y =
                if (isVertical) item.mainAxisLayoutSize - crossAxisOffset.y - mainAxisSize
                else crossAxisOffset.y,
            )
        }
        finalOffset = crossAxisOffset + extraOffset
        if (!lookingAhead) {
          // Stores the placed offset on the animation only in the main pass; lookahead leaves it
          // unchanged.
          animation?.finalOffset = finalOffset
        }
        if (layer != null) {
          scope.run { placeable.placeRelativeWithLayer(finalOffset, layer = layer) }
        } else {
          scope.run { placeable.placeRelativeWithLayer(finalOffset) }
        }
      }
    }
  }
}
