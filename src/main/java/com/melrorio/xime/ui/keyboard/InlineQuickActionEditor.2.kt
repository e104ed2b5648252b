package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import kotlin.math.roundToInt

/** Draws the save hint next to the save button and the floating copy of the quick action being dragged. */
@Composable
fun BoxScope.InlineQuickActionOverlay(
    editor: InlineQuickActionEditor,
    toolbar: List<ToolbarAction>,
    light: Boolean,
    toolStripBg: Color,
    toolDefaultTint: Color,
    toolActiveTint: Color,
) {
    val density = LocalDensity.current
    // The hint needs measured save bounds and is hidden while dragging.
    if (editor.active && light && editor.saveBounds != Rect.Zero && editor.dragging == null) {
        val right = editor.toLocal(editor.saveBounds.bottomRight)
        val rootWidth = editor.rootCoordinates?.size?.width ?: 0
        // Picks black or white text for contrast against the hint background.
        val hintColor = if (toolDefaultTint.luminance() > 0.5f) Color.Black else Color.White
        val hintSize = 12.sp
        Text(
            text = "点此保存",
            modifier = Modifier
                .align(AbsoluteAlignment.TopRight)
                // Places the hint right below the save button, right edges aligned.
                .absoluteOffset {
                    // With TopRight alignment a negative x shifts left. E.g. root width 1080 and
                    // save right edge 1000 give x = -80.
                    IntOffset(
                        x = (right.x - rootWidth).roundToInt(),
                        y = right.y.roundToInt() + with(density) { 6.dp.roundToPx() },
                    )
                }
                .zIndex(20f)
                .shadow(4.dp, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .background(toolDefaultTint.copy(alpha = 0.95f), RectangleShape)
                .padding(horizontal = 10.dp, vertical = 5.dp)
                .testTag("quick-actions-save-hint"),
            color = hintColor,
            fontSize = hintSize,
        )
    }
    val draggingId = editor.dragging ?: return
    val draggingAction = toolbar.firstOrNull { it.item.id == draggingId } ?: return
    val item = draggingAction.item
    val draggedBounds = editor.dragBounds
    val width = draggedBounds.right - draggedBounds.left
    // Bounds not yet measured give zero size, and nothing is drawn.
    if (width <= 0f) return
    val height = draggedBounds.bottom - draggedBounds.top
    if (height <= 0f) return
    val x = with(density) { width.toDp() }
    val y = with(density) { height.toDp() }
    Box(
        Modifier
            .offset {
                // Reading dragBounds inside the offset lambda moves the copy during layout on
                // every drag update.
                val topLeft = editor.toLocal(editor.dragBounds.topLeft)
                IntOffset(topLeft.x.roundToInt(), topLeft.y.roundToInt())
            }
            .size(x, y)
            .zIndex(21f)
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clearAndSetSemantics {},
        contentAlignment = Alignment.Center,
    ) {
        if (editor.dragFromToolbar) {
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .background(toolStripBg),
                contentAlignment = Alignment.Center,
            ) {
                ToolbarButtonIcon(item, if (draggingAction.active) toolActiveTint else toolDefaultTint, Modifier.size(22.dp), active = draggingAction.active)
            }
        } else {
            val toggle = item is ToolbarButtonItem.Builtin && ToolbarButton.TOGGLES.contains(item.button)
            // With the local set to null, inlineQuickActionTarget and inlineQuickActionMotion do
            // nothing, so the floating copy records no bounds or motion under the real item's id.
            CompositionLocalProvider(LocalInlineQuickActionEditor provides null) {
                ActionButtonShell(
                    item = item,
                    tint = toolDefaultTint,
                    panelBg = toolStripBg,
                    active = draggingAction.active,
                    onClick = {},
                    onToggle = if (toggle) {
                        {}
                    } else {
                        null
                    },
                    onLongClick = null,
                )
            }
        }
    }
}

/** Tracks the root coordinates and handles press gestures on quick actions. */
fun Modifier.inlineQuickActionGestures(editor: InlineQuickActionEditor): Modifier =
    this
        .onGloballyPositioned { coordinates -> editor.rootCoordinates = coordinates }
        .pointerInput(editor.active) {
            // Keyed on editor.active, so gesture handling restarts whenever the editor turns on or
            // off.
            awaitEachGesture {
                // Also accepts downs that children have already consumed.
                val down = awaitFirstDown(requireUnconsumed = false)
                if (!editor.active) return@awaitEachGesture
                val itemId = editor.targetAt(down.position) ?: return@awaitEachGesture
                if (editor.bounds[itemId] == null) return@awaitEachGesture
                val pressureStartedAt = down.uptimeMillis
                while (true) {
                    // The Initial pass sees each event before child buttons do.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val duration = editor.longPressMillis
                    // Fraction of the long-press time held so far. E.g. longPressMillis 500 and
                    // 410 ms elapsed gives 0.82. With no changes the start time is used, giving 0.
                    val progress = ((event.changes.maxOfOrNull { it.uptimeMillis } ?: pressureStartedAt) - pressureStartedAt).coerceAtLeast(0L).toFloat() / duration
                    // Ends the hold loop before the full duration without cancelling pressure,
                    // then waits for release.
                    if (progress >= 0.82f) {
                        break
                    }
                    // Falls back to any pressed pointer if the first one is gone. With none left,
                    // the press is cancelled.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull { it.pressed } ?: run {
                        editor.cancelPressure(itemId)
                        break
                    }
                    if ((!change.pressed) || (change.position - down.position).getDistance() > editor.holdSlop) {
                        editor.cancelPressure(itemId)
                        break
                    }
                    editor.updatePressure(itemId, progress)
                }
                val cancelled = waitForUpOrCancellation()
                // A null result means the gesture was cancelled, which counts as moved.
                val moved = cancelled?.let { (it.position - down.position).getDistance() > editor.holdSlop } ?: true
                editor.cancelPressure(itemId)
                if (moved) {
                    return@awaitEachGesture
                }
                // A release that ends a reorder clears the flag instead of opening the detail.
                if (editor.active && editor.hasMoved(itemId)) {
                    editor.clearMoved(itemId)
                    return@awaitEachGesture
                }
                down.consume()
                if (editor.active) {
                    editor.detail = itemId
                } else {
                    editor.activate(itemId)
                }
            }
        }
