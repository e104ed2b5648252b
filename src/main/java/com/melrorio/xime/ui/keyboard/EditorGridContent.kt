/*
 * Builds the editor keyboard: a grid of three rows and five columns of editing keys, with the
 * empty middle column covered by a circular direction pad drawn on top. Sizes derived from
 * minDimension, rowHeight, padding and font scale decide whether the middle-row keys fit beside
 * the pad. Keys that touch the pad get a circular cutout clip and a content offset; for corner
 * keys the offset comes from editorCornerContentOffset. Drawing of each key, including the pad's
 * direction and select keys, is left to the key lambda.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.ui.theme.visualMaterial

import kotlin.math.max
import kotlin.math.min

/**
 * Returns a composable that first lays out the grid, then overlays the pad background and the pad
 * keys centered in the box. Compact example: with minDimension 50, rowHeight 60, padding 4 and
 * fontScaleMultiplier 1, assuming contentFitScale comes out at 1, wheelHorizontalLimit is 75 - 30
 * - 8 = 37 and minimumSideKeyWidth is 8·2 + 20 = 36, so the layout is not compact.
 */
internal fun BoxWithConstraintsScope.EditorGridContent(
    minDimension: Float,
    rowHeight: Float,
    padding: Float,
    scaleFactor: Float,
    editGridHeight: Float,
    fontScaleMultiplier: Float,
    normalColor: Color,
    key: @Composable (
        action: String,
        modifier: Modifier,
        contentClip: Shape?,
        contentOffsetX: Float,
        contentOffsetY: Float,
    ) -> Unit,
): @Composable () -> Unit = {
    val padRadius = rowHeight / 2f
    // Width left for a middle-row key beside the direction pad.
    val wheelHorizontalLimit = minDimension * 1.5f - padRadius - padding * 2f
    val contentFitScale = min(
        scaleFactor,
        ((editGridHeight - padding * 2f - 12f) / (14f * fontScaleMultiplier + 20f)).coerceAtLeast(0.25f),
    )
    val contentHeight = max(20f, fontScaleMultiplier * 20f) * contentFitScale
    val minimumSideKeyWidth = max(8f, padding + 2f) * 2f + contentHeight
    val isCompactKeyboard = wheelHorizontalLimit < minimumSideKeyWidth
    val keyRows = listOf(
        listOf("undo", "home", "", "end", "delete"),
        listOf("redo", "line_start", "", "line_end", "select_all"),
        listOf("cut", "copy", "", "paste", "enter"),
    )

    Column(
        modifier = Modifier.fillMaxSize().testTag("editor-grid"),
    ) {
        keyRows.forEachIndexed { rowIndex, rowKeys ->
            Row(
                modifier = Modifier.weight(1f).fillMaxWidth(),
            ) {
                rowKeys.forEachIndexed { columnIndex, keyAction ->
                    val keyModifier = Modifier.weight(1f).fillMaxHeight()
                    // Empty actions mark the middle column under the pad. A spacer keeps all five
                    // weighted columns the same width.
                    if (keyAction.isEmpty()) {
                        Spacer(keyModifier)
                    } else if (columnIndex == 0 || columnIndex == 4) {
                        // Outer columns never border the pad, so they get no clip and no content
                        // offset.
                        key(keyAction, keyModifier, null, 0f, 0f)
                    } else if (rowIndex == 1 && isCompactKeyboard) {
                        // In a compact layout the middle-row keys beside the pad are dropped and
                        // their cells stay empty.
                        Spacer(keyModifier)
                    } else {
                        // Center of the direction pad relative to this cell's top-left corner.
                        val gridCellHorizontalOffset = (2.5f - columnIndex) * minDimension
                        // For column 1, row 0 this gives (1.5·minDimension, 1.5·editGridHeight),
                        // measured from the cell's top-left corner.
                        val gridCellVerticalOffset = (1.5f - rowIndex) * editGridHeight
                        val animationXOffset: Float
                        val animationYOffset: Float
                        if (rowIndex == 1) {
                            // Middle-row keys only move sideways, mirrored between the two sides
                            // of the pad. With the numbers from the example above, the base is 25
                            // - 4 - 18.5 = 2.5, so column 1 gets -2.5 and column 3 gets +2.5.
                            animationXOffset = (minDimension / 2f - padding - wheelHorizontalLimit / 2f) *
                                (if (columnIndex == 1) -1f else 1f)
                            animationYOffset = 0f
                        } else {
                            val cornerOffset = editorCornerContentOffset(
                                minDimension,
                                editGridHeight,
                                gridCellHorizontalOffset,
                                gridCellVerticalOffset,
                                padRadius,
                                padding,
                                fontScaleMultiplier,
                                scaleFactor,
                            )
                            animationXOffset = cornerOffset.x
                            animationYOffset = cornerOffset.y
                        }
                        // The cutout has radius padRadius + padding. That is the same radius
                        // editorCornerContentOffset keeps corner content out of.
                        key(
                            keyAction,
                            keyModifier,
                            EditorPadCutout(
                                gridCellHorizontalOffset - padding,
                                gridCellVerticalOffset - padding,
                                padRadius + padding,
                            ),
                            animationXOffset,
                            animationYOffset,
                        )
                    }
                }
            }
        }
    }

    Box(
        Modifier
            .align(Alignment.Center)
            .size(rowHeight.dp)
            .padding(padding.dp)
            .testTag("editor-direction-pad")
            .clip(CircleShape)
            .background(normalColor)
            .visualMaterial(VisualStyles.current, (padRadius - padding).dp),
    )
    Box(
        modifier = Modifier
            .align(Alignment.Center)
            .size(rowHeight.dp)
            .testTag("editor-pad-controls"),
    ) {
        // The pad is treated as three by three cells. With rowHeight 60, each direction's content
        // moves 20 toward its own side, and select fills the 20-wide center cell.
        val cellSize = rowHeight / 3f
        listOf("up", "right", "down", "left").forEach { direction ->
            val sector = EditorDirectionSector(direction, padding.dp)
            // Each direction key fills the whole pad but is clipped to its own sector. The same
            // sector is passed as the content clip.
            key(
                direction,
                Modifier
                    .fillMaxSize()
                    .clip(sector),
                sector,
                when (direction) {
                    "left" -> -cellSize
                    "right" -> cellSize
                    else -> 0f
                },
                when (direction) {
                    "up" -> -cellSize
                    "down" -> cellSize
                    else -> 0f
                },
            )
        }
        // Composed after the four sectors, so it sits on top of them at the pad's center.
        key(
            "select",
            Modifier.align(Alignment.Center).size(cellSize.dp),
            null,
            0f,
            0f,
        )
    }
}

// Shifts a corner key's content away from the direction pad until it no longer overlaps the pad's cutout.
private fun editorCornerContentOffset(
    cellWidth: Float,
    cellHeight: Float,
    padCenterX: Float,
    padCenterY: Float,
    padRadius: Float,
    padding: Float,
    fontScale: Float,
    scale: Float,
): Offset {
    // This must match the cutout radius used for the key clips in EditorGridContent.
    val cutoutRadius = padRadius + padding
    // These are estimated half-extents of a key's content box, growing with font scale and layout
    // scale.
    val contentHalfWidth = max(12f, 10f * fontScale) * scale
    val contentHalfHeight = (fontScale * 6f + 11f) * scale
    val clearance = max(8f, padding + 2f)
    val cellCenter = Offset(cellWidth / 2f, cellHeight / 2f)
    // The preferred shift pushes content toward the cell edge while leaving clearance, capped at
    // 20% of the width and 15% of the height. Example: width 50, halfWidth 12, clearance 8 gives
    // 25 - 12 - 8 = 5, which is under the cap of 10.
    var shiftX = (cellCenter.x - contentHalfWidth - clearance).coerceIn(0f, cellWidth * 0.2f)
    var shiftY = (cellCenter.y - contentHalfHeight - clearance).coerceIn(0f, cellHeight * 0.15f)
    // The shift is flipped so that it always points away from the pad center.
    if (padCenterX > cellCenter.x) {
        shiftX = -shiftX
    }
    if (padCenterY > cellCenter.y) {
        shiftY = -shiftY
    }
    val target = cellCenter + Offset(shiftX, shiftY)

    // True when the content box centered at position stays outside the pad's circular cutout.
    fun fits(position: Offset): Boolean {
        // Clamps the pad center into the box to find the box point nearest to it. A box that only
        // touches the circle still counts as fitting.
        val nearestX = min(max(padCenterX, position.x - contentHalfWidth), position.x + contentHalfWidth)
        val nearestY = min(max(padCenterY, position.y - contentHalfHeight), position.y + contentHalfHeight)
        val dx = nearestX - padCenterX
        val dy = nearestY - padCenterY
        return dx * dx + dy * dy >= cutoutRadius * cutoutRadius
    }

    // Content that already clears the cutout when centered is left unmoved.
    if (fits(cellCenter)) {
        return Offset.Zero
    }
    // Binary search for the smallest fraction of the shift that clears the cutout.
    var low = 0f
    var high = 1f
    // Sixteen halvings narrow the fraction to within 1/65536. If even the full target overlaps,
    // high stays 1 and the full shift is returned.
    repeat(16) {
        val midpoint = (low + high) / 2f
        if (fits(cellCenter + (target - cellCenter) * midpoint)) {
            high = midpoint
        } else {
            low = midpoint
        }
    }
    // The result is relative to the cell center, ready to be used as a content offset.
    return (target - cellCenter) * high
}
