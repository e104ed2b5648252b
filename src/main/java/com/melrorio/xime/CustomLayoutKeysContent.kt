/*
 * Lays out a custom keyboard layout's keys as offset surfaces and lets the user rearrange them by
 * long-press dragging. Content turns layout.rows into one dp placement per key. It then animates
 * each key toward that placement, or toward a finger-following offset while the key is being
 * dragged. Drag state lives in MutableStates owned by the caller: selectedKeyState names the
 * dragged key, focusedKeyState names the key under the finger, and glowState receives that key
 * when the drag ends. keyPositions is filled from each key's window bounds after layout and is
 * read during drags for hit-testing.
 */
package com.melrorio.xime

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.ui.keyboard.customLayoutKeyColors
import kotlin.math.roundToInt

internal class CustomLayoutKeysContent(
    private val defaultOutline: Color,
    private val baseColor: Color,
    private val accentColor: Color,
    private val glowState: MutableState<String?>,
    private val selectedKeyState: MutableState<String?>,
    private val dragStartState: MutableState<Offset>,
    private val dragOriginState: MutableState<Offset>,
    private val dragDeltaState: MutableState<Offset>,
    private val focusedKeyState: MutableState<String?>,
    private val density: Density,
    private val layout: CustomKeyboardLayout,
    private val focusedKey: String?,
    private val keyPositions: MutableMap<String, Rect>,
    private val onKeyClick: (String) -> Unit,
    private val enabled: Boolean,
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // keyH holds the container's full width as a plain dp number, not a key height.
        val keyH = maxWidth.value
        val gap = 3f
        // Ten slots with nine 3 dp gaps fill the width: at 363 dp, keyW is (363 - 27) / 10 = 33.6
        // and keyGap, the step from one slot to the next, is 36.6.
        val keyW = (keyH - gap * 9f) / 10f
        val keyGap = keyW + gap
        val rowGap = 58f + 6f
        val entries = buildList {
            layout.rows.forEachIndexed { row, keys ->
                val weights = layout.rowWidths(keys)
                // Rows are centred by starting half the unused slots in, counted by each key's
                // character length: nine one-letter keys give rank 0.5, so the first key sits at
                // 0.5 × 36.6 = 18.3 dp.
                var rank = (10 - keys.sumOf { key -> key.length }) / 2f
                // A key spans keyW per unit of its weight plus one 3 dp gap for each extra
                // character, so a two-character key of weight 2 is 2 × 33.6 + 3 = 70.2 dp wide;
                // rank then advances by the weight, not the length.
                keys.forEachIndexed { index, key ->
                    add(
                        LayoutKeyPlacement(
                            key,
                            keyGap * rank,
                            row * rowGap,
                            keyW * weights[index] + gap * (key.length - 1),
                        )
                    )
                    rank += weights[index]
                }
            }
        }

        // key(item.key) ties each key's animation state to its text, so when the layout reorders,
        // a key animates from where it was instead of restarting.
        entries.forEach { item ->
            key(item.key) {
                val key = item.key
                val dragging = selectedKeyState.value == key
                val target = if (dragging) {
                    // dragStartState minus dragDeltaState is the key's top-left in window
                    // coordinates as it follows the finger, and dragOriginState is subtracted as
                    // well so the offset is measured from that origin. Example: a key at (100,
                    // 500) touched at (10, 20) and dragged 30 px right gives (140, 520) − (10, 20)
                    // = (130, 500).
                    dragStartState.value - dragOriginState.value - dragDeltaState.value
                } else {
                    Offset(with(density) { item.x.dp.toPx() }, with(density) { item.y.dp.toPx() })
                }
                // snap keeps the dragged key glued to the finger with no lag; the 180 ms tween
                // eases a released or relocated key into its slot.
                val position by animateOffsetAsState(
                    targetValue = target,
                    animationSpec = if (dragging) snap() else tween(durationMillis = 180),
                    label = "layout-key-position",
                )
                val lift by animateFloatAsState(
                    targetValue = if (dragging) 1.06f else 1f,
                    animationSpec = tween(durationMillis = 120),
                    label = "layout-key-lift",
                )
                val focused = focusedKeyState.value == key || focusedKey == key
                // outline colours only the placeholder's dashed border; other keys take their
                // border colour straight from the theme below.
                val outline = if (focused) defaultOutline else MaterialTheme.colorScheme.outlineVariant
                val colors = customLayoutKeyColors(layout, key, baseColor, accentColor, defaultOutline, null)
                // The placeholder gets a transparent fill so only its dashed outline shows.
                val backgroundColor = if (key == "_") Color.Transparent else colors.first
                val contentColor = colors.second
                val shape = RoundedCornerShape(9.dp)
                Surface(
                    modifier = Modifier
                        .offset { IntOffset(position.x.roundToInt(), position.y.roundToInt()) }
                        .drawBehind {
                            // The blank placeholder key is drawn as a dashed outline only.
                            if (key == "_") {
                                // The radius matches the Surface's 9 dp shape; the dashes switch
                                // to defaultOutline when the placeholder is the drop target.
                                val radius = 9.dp.toPx()
                                drawRoundRect(
                                    color = outline,
                                    cornerRadius = CornerRadius(radius, radius),
                                    style = Stroke(
                                        width = 1.dp.toPx(),
                                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 4.dp.toPx()), 0f),
                                    ),
                                )
                            }
                        }
                        .width(item.width.dp)
                        .height(58.dp)
                        .zIndex(if (dragging) 1f else 0f)
                        .graphicsLayer {
                            scaleX = lift
                            scaleY = lift
                        }
                        .semantics { contentDescription = if (key == "_") "空白按键" else key }
                        .onGloballyPositioned { coordinates ->
                            val bounds = coordinates.boundsInWindow()
                            // Bounds are stored in window coordinates, the same frame as
                            // dragStartState, and refresh whenever the key moves, including during
                            // animations.
                            keyPositions[key] = bounds
                        }
                        .clickable(enabled = enabled) { onKeyClick(key) }
                        .pointerInput(key, enabled, layout.rows) {
                            // The pointerInput keys restart the detector when the key, enabled or
                            // the rows change, and while disabled no drag is detected. At drag
                            // start, touch is the finger's position inside the key, so adding the
                            // recorded top-left gives its window position. Each drag step moves
                            // that point and picks the first other key whose bounds contain it, or
                            // null. Ending a drag copies that target into glowState before
                            // clearing; cancelling clears without setting glowState.
                            if (!enabled) return@pointerInput
                            // A long press picks the key up; the key under the finger becomes the drop target.
                            detectDragGesturesAfterLongPress(
                                onDragStart = { touch ->
                                    dragDeltaState.value = touch
                                    dragStartState.value = (keyPositions[key]?.topLeft ?: Offset.Zero) + touch
                                    selectedKeyState.value = key
                                },
                                onDragEnd = {
                                    glowState.value = focusedKeyState.value
                                    selectedKeyState.value = null
                                    focusedKeyState.value = null
                                },
                                onDragCancel = {
                                    selectedKeyState.value = null
                                    focusedKeyState.value = null
                                },
                                onDrag = { change, amount ->
                                    change.consume()
                                    dragStartState.value += amount
                                    focusedKeyState.value = keyPositions.entries
                                        .firstOrNull { (other, bounds) -> other != key && bounds.contains(dragStartState.value) }
                                        ?.key
                                },
                            )
                        },
                    shape = shape,
                    color = backgroundColor,
                    contentColor = contentColor,
                    tonalElevation = 0.dp,
                    shadowElevation = if (dragging) 6.dp else 0.dp,
                    border = if (key == "_") null else BorderStroke(
                        width = if (focused) 2.dp else 1.dp,
                        color = if (focused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                    ),
                ) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        if (key != "_") Text(text = key)
                    }
                }
            }
        }
    }
}
