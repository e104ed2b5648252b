package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Holds every argument for SpaceKeyButton so the call can be made later as a composable. The
 * arguments are passed by position, so this constructor's order must match SpaceKeyButton's
 * parameter list.
 */
class SpaceKeyButtonContent(
    private val onClick: () -> Unit,
    private val backgroundColor: Color,
    private val contentColor: Color,
    private val label: String,
    private val modifier: Modifier,
    private val onLongClick: () -> Unit,
    private val onSwipeUp: () -> Unit,
    private val enabled: Boolean,
    private val swipeEnabled: Boolean,
    private val showHint: Boolean,
    private val onSwipe: (Boolean) -> Unit,
    private val isCompact: Boolean,
    private val horizontalPadding: androidx.compose.ui.unit.Dp,
    private val verticalPadding: androidx.compose.ui.unit.Dp,
    private val borderColor: Color,
    private val onRelease: () -> Unit,
    private val hint: String?,
    private val isActive: Boolean,
    private val secondaryLabel: String?
) {
    @Composable
    operator fun invoke() {
        // Positional call: reordering or inserting a parameter here silently shifts every later
        // argument.
        SpaceKeyButton(onClick, backgroundColor, contentColor, label, modifier, onLongClick, onSwipeUp, enabled, swipeEnabled, showHint, onSwipe, isCompact, horizontalPadding, verticalPadding, borderColor, onRelease, hint, isActive, secondaryLabel)
    }
}
