package com.melrorio.xime.ui.menubar

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.ui.keyboard.keyboardCardColors

/**
 * Full-screen long-press menu for a clipboard item, anchored at [targetRectPx].
 * Back presses dismiss it when a back dispatcher is available.
 */
@Suppress("LongParameterList")
@Composable
public fun LongPressMenuOverlay(
	targetRectPx: Rect,
	menuItems: List<LongPressMenuAction>,
	onDismiss: () -> Unit,
	actions: List<LongPressMenuAction>,
	manualPreview: String? = null,
	previewLabel: String? = null,
	containerTag: String = "clipboard-item-menu",
	actionListTag: String = "clipboard-item-actions",
	pinIndex: Int?,
	backdropFrameOffsetY: Dp,
) {
    val keys = keyboardCardColors()
    val foreground = keys.text
    val card = keys.card

	// BackHandler needs a dispatcher owner in the composition, so it is registered only when one
	// is present.
	val backHandlerOwner = LocalOnBackPressedDispatcherOwner.current
	if (backHandlerOwner != null) BackHandler(onBack = onDismiss)
	val density = LocalDensity.current
	val scrim = keys.scrim
	BoxWithConstraints(Modifier.fillMaxSize()) {
		clipboardItemMenuContent(containerTag, onDismiss, targetRectPx, backdropFrameOffsetY, scrim, density, manualPreview, card, actionListTag, previewLabel, actions, foreground, pinIndex)
	}
}
