/*
 * Bundles every argument of the keyboard resize overlay into one object that is itself a
 * parameterless composable lambda, so the overlay can be passed around or stored as a single
 * value. The values are fixed when the object is built, so showing new state means building a new
 * instance. Invoking it forwards the stored values and callbacks to KeyboardResizeOverlay
 * unchanged.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Fields are declared in the same order as the positional arguments in invoke. Many neighbouring
 * parameters share a type, such as the Int values and the (Int) -> Unit callbacks. Reordering
 * either list without the other would still compile but send values to the wrong parameters.
 */
private class KeyboardResizeOverlayContent(
    private val screenWidthDp: Int,
    private val screenHeightDp: Int,
    private val keyboardHeightDp: Int,
    private val isFloating: Boolean,
    private val offsetX: Int,
    private val offsetY: Int,
    private val opacityPercent: Int,
    private val scale: Float,
    private val onWidthPercentChange: (Int) -> Unit,
    private val onHeightPercentChange: (Int) -> Unit,
    private val onOffsetXChange: (Int) -> Unit,
    private val onOffsetYChange: (Int) -> Unit,
    private val onOpacityChange: (Int) -> Unit,
    private val onScaleChange: (Float) -> Unit,
    private val onBoundsChange: (Int, Int, Int, Int) -> Unit,
    private val onReset: () -> Unit,
    private val modifier: Modifier,
    private val onFloatingChange: (Boolean) -> Unit,
    private val showRotateHandle: Boolean,
    private val onRotationChange: (Float) -> Unit,
    private val protectSize: Boolean,
    private val onMove: (Float, Float) -> Unit,
    private val onApply: () -> Unit,
    private val protectedSize: ProtectedKeyboardSize,
    private val onClose: () -> Unit,
    private val onPreviewChange: (Int, Int, Int) -> Unit,
    private val onProtectedSizeChange: (Int) -> Unit,
    private val rotationDegrees: Int,
    private val onRotationDegreesChange: (Int) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are positional, so this order must match the parameter order of
        // KeyboardResizeOverlay exactly.
        KeyboardResizeOverlay(
            screenWidthDp,
            screenHeightDp,
            keyboardHeightDp,
            isFloating,
            offsetX,
            offsetY,
            opacityPercent,
            scale,
            onWidthPercentChange,
            onHeightPercentChange,
            onOffsetXChange,
            onOffsetYChange,
            onOpacityChange,
            onScaleChange,
            onBoundsChange,
            onReset,
            modifier,
            onFloatingChange,
            showRotateHandle,
            onRotationChange,
            protectSize,
            onMove,
            onApply,
            protectedSize,
            onClose,
            onPreviewChange,
            onProtectedSizeChange,
            rotationDegrees,
            onRotationDegreesChange,
        )
    }
}
