/*
 * Runs when a resize drag ends. It passes the bottom padding from the captured previewState
 * snapshot to adjustFixedPadding along with the live preview holder, then notifies that holder.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density

private class DragEndAction(
    private val rect: ResizeRect,
    private val previewState: KeyboardResizePreviewState,
    private val fixedPaddingDp: Float,
    private val density: Density,
    private val onFinish: (ResizeResult) -> Unit,
    private val stateValue: MutableState<KeyboardResizePreviewState>,
    private val paddingState: MutableState<Float>,
    private val axis: Int,
    private val sizeState: MutableState<Float>,
) : () -> Unit {
        override fun invoke() {
            // 拖动结束：按底部内边距调整固定内边距，然后回调 onDragEnd
            adjustFixedPadding(
                density = density,
                onFinish = onFinish,
                previewState = stateValue,
                paddingState = paddingState,
                axis = axis,
                sizeState = sizeState,
                rect = rect,
                padDp = previewState.bottomPaddingDp,
                fixedPaddingDp = fixedPaddingDp,
            )
            // The holder is read after adjustFixedPadding returns, so onDragEnd goes to whatever
            // value it then holds, which may not be the captured previewState.
            stateValue.value.onDragEnd()
        }
    }
