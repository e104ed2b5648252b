/*
 * Bundles what a resize confirmation needs into a no-argument function object, so a caller can
 * keep it as a single () -> Unit. Invoking it runs confirmResize with the captured preview,
 * geometry, snap flag and state holders, then stores the floating-geometry lock setting.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.ui.unit.Density
import com.melrorio.xime.settings.SettingsPreferences

private class ConfirmResizeAction(
    private val view: View,
    private val previewState: KeyboardResizePreviewState,
    private val rect: ResizeRect,
    private val corner: Int,
    private val density: Density,
    private val snapEnabled: Boolean,
    private val widthPx: ParcelableSnapshotMutableFloatState,
    private val onConfirm: (Float?, Float?, Float?, Float?) -> Unit,
    private val isResizing: MutableState<Boolean>,
    private val isDragging: MutableState<Boolean>,
    private val xPx: ParcelableSnapshotMutableFloatState,
    private val yPx: ParcelableSnapshotMutableFloatState,
    private val isActive: MutableState<Boolean>,
    private val onFinish: (ResizeResult) -> Unit,
    private val finalSize: ParcelableSnapshotMutableFloatState,
) : () -> Unit {
        override fun invoke() {
            confirmResize(
                previewState, rect, corner, density, snapEnabled,
                widthPx, onConfirm, isResizing, isDragging, xPx, yPx, isActive, onFinish, finalSize,
            )
            // Runs only after confirmResize returns and writes true through SettingsPreferences.
            // The view is used only to supply this context.
            SettingsPreferences.setFloatingGeometryLocked(view.context, true)
        }
    }
