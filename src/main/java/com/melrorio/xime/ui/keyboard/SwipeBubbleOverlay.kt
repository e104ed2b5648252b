/*
 * Draws the floating bubble for a key that is pressed, swiped or long-pressed, in a popup window
 * that takes no focus or touches. KeyboardSwipeBubbleOverlay reads the controller state and
 * decides whether a bubble applies. It then renders any long-press icons into tinted bitmaps and
 * measures a BubbleDrawData. ChoiceBubbleHost pairs that data with a ChoiceBubbleMotion and keeps
 * the last pair, so the bubble can animate out after the data goes away. SwipeBubbleOverlay sizes
 * and places the popup, handing off to RotatedSwipeBubble when the floating keyboard is rotated,
 * and on every draw the motion's frame function transforms the data before paintSwipeBubble paints
 * it.
 */
package com.melrorio.xime.ui.keyboard

import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Not focusable keeps input focus on the keyboard window, not touchable lets touches pass through,
 * and no-limits lets the window extend past screen edges; back press and outside clicks never
 * dismiss it, so only composition decides when it shows.
 */
val DisplayOnlyPopupProperties = PopupProperties(
    flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
    dismissOnBackPress = false,
    dismissOnClickOutside = false,
)

/**
 * Rotation in degrees of the floating keyboard; the default 0 gives the unrotated path unless
 * isFloatingRotated says otherwise.
 */
val LocalFloatingKeyboardRotation = compositionLocalOf { 0f }

@Composable
fun ChoiceBubbleHost(data: BubbleDrawData?, showPressBubble: Boolean) {
    val choiceData = if (data != null && data.isLongPressMode) data else null
    // A new motion is created only when the mode, items or box position change; a change of
    // selected index alone keeps the same motion and its animation.
    val motionKey = data?.let { listOf(it.isLongPressMode, it.longPressItems, it.boxLeft, it.boxTop) }
    val motion = if (data != null) {
        remember(motionKey) {
            ChoiceBubbleMotion(data.selectedLongPressIndex, choiceData != null, showPressBubble)
        }
    } else {
        null
    }

    // Last shown bubble and its motion, kept so the bubble can still be drawn after data turns null.
    val retained = remember { arrayOfNulls<Any>(2) }
    // Starts hidden and is cleared by the effect below once data first arrives.
    var retainedHidden by remember { mutableStateOf(true) }
    // Written to a plain array during composition rather than to state, so recording the last
    // bubble does not itself trigger recomposition.
    if (data != null) {
        retained[0] = data
        retained[1] = motion
    }

    if (motion != null) {
        LaunchedEffect(motion) { motion.animateIn() }
        // The long-running collector reads the newest index through this holder, so it never has
        // to restart; snapshotFlow emits each distinct value, including null when the bubble is
        // not a choice bubble.
        val selectedIndex by rememberUpdatedState(choiceData?.selectedLongPressIndex)
        LaunchedEffect(motion) {
            snapshotFlow { selectedIndex }.collect { motion.select(it) }
        }
    }

    // Keyed on presence only: when data becomes null the effect suspends in animateOut and hides
    // the retained bubble only afterwards, so the bubble stays drawn through its exit; if data
    // returns first, the effect is cancelled and relaunched with true.
    LaunchedEffect(data != null) {
        if (data != null) {
            retainedHidden = false
        } else {
            (retained[1] as? ChoiceBubbleMotion)?.animateOut()
            retainedHidden = true
        }
    }

    // Live data always wins; otherwise the retained data is shown until the exit animation ends.
    val shown = data ?: (retained[0] as? BubbleDrawData)?.takeIf { !retainedHidden }
    val activeMotion = motion ?: retained[1] as? ChoiceBubbleMotion
    if (shown != null && activeMotion != null) {
        // Keying on the motion gives each new motion fresh popup state, such as the remembered
        // vertical displacement.
        key(activeMotion) {
            // The choice flag is true only while live data exists, so the test tag is absent
            // during the exit animation.
            SwipeBubbleOverlay(shown, data != null, activeMotion::frame)
        }
    }
}

@Composable
fun KeyboardSwipeBubbleOverlay(
    controller: SwipeBubbleController,
    gestureOrigin: Offset,
    keyColor: Color,
    keySize: Size,
    cornerRadius: Float,
) {
    val showPressBubble = LocalKeyboardInputPreferences.current.showPressBubble
    if (showPressBubble) {
        PressBubbleLayer(controller, gestureOrigin, keyColor, keySize, cornerRadius)
    }

    // The derived flag changes only when one of the three booleans does, not on every other change
    // to the controller state.
    val showBubble = remember(controller) {
        derivedStateOf {
            controller.state.let { it.isSwiping || it.isPressed || it.isLongPress }
        }
    }

    val bubble = if (showBubble.value) {
        val state = controller.state
        val keyBounds = controller.keyBounds
        // Width is zero for a long press that is neither swiping nor pressed.
        val keyWidth = if (!state.isSwiping && !state.isPressed) 0f else keyBounds.right - keyBounds.left
        val longPressDrawables = state.longPressDrawableIds
        val context = LocalContext.current
        val isPressBubbleEnabled = LocalKeyboardInputPreferences.current.showPressBubble

        // No bubble during a flick; otherwise one appears for a swipe, a long press, or a press
        // with the press-bubble preference on. For example, a plain press with the preference off
        // yields null.
        if (state.keyFlick != null ||
            (!state.isSwiping && (!isPressBubbleEnabled || !state.isPressed) && !state.isLongPress)
        ) {
            null
        } else {
            val highlightTextColor = if (state.isDanger) Color.White else keyColor
            val highlightTextArgb = highlightTextColor.toArgb()

            // Long-press icons rendered into tinted bitmaps for the bubble painter.
            val drawables = remember(longPressDrawables, highlightTextArgb) {
                // Bitmaps are rebuilt only when the icon ids or tint change; mutate keeps the tint
                // from spreading to other users of the same drawable, and sizes are forced to at
                // least 1 because drawables without an intrinsic size report -1, which
                // createBitmap rejects.
                longPressDrawables.mapNotNull { id ->
                    context.resources.getDrawable(id, context.theme)?.mutate()?.let { drawable ->
                        drawable.setTint(highlightTextArgb)
                        val w = drawable.intrinsicWidth.coerceAtLeast(1)
                        val h = drawable.intrinsicHeight.coerceAtLeast(1)
                        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                        val canvas = android.graphics.Canvas(bitmap)
                        drawable.setBounds(0, 0, w, h)
                        drawable.draw(canvas)
                        bitmap
                    }
                }
            }

            measureSwipeBubble(
                state,
                keyBounds,
                gestureOrigin,
                keyColor,
                keySize,
                keyWidth,
                cornerRadius,
                LocalDensity.current,
                if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) 44f else 56f,
                drawables,
            )
        }
    } else {
        null
    }

    // Called even with null so the host can play the exit animation of the last bubble.
    ChoiceBubbleHost(bubble, showPressBubble)
}

/**
 * Shows the bubble in a window that bounds the popup rectangle turned about its origin by
 * rotationDegrees, using x' = x·c − y·s and y' = x·s + y·c. For example, 100×50 at 90° gives
 * corner xs 0, 0, −50, −50 and ys 0, 100, 100, 50, so minX = −50 and the window is 50×100.
 */
@Composable
fun RotatedSwipeBubble(
    data: BubbleDrawData,
    shadow: Float,
    popupWidth: Int,
    popupHeight: Int,
    rotationDegrees: Float,
    isChoiceBubble: Boolean,
    frame: (BubbleDrawData) -> BubbleDrawData,
) {
    val density = LocalDensity.current
    val radians = Math.toRadians(rotationDegrees.toDouble())
    val c = cos(radians).toFloat()
    val s = sin(radians).toFloat()
    // Corners of the popup after rotation, used to size the rotated window.
    val xs = floatArrayOf(0f, popupWidth * c, popupWidth * c - popupHeight * s, -popupHeight * s)
    val ys = floatArrayOf(0f, popupWidth * s, popupWidth * s + popupHeight * c, popupHeight * c)
    val minX = xs.min()
    val minY = ys.min()
    val rotatedWidth = ceil(xs.max() - minX).toInt().coerceAtLeast(1)
    val rotatedHeight = ceil(ys.max() - minY).toInt().coerceAtLeast(1)
    val left = data.boxLeft - shadow
    val top = data.boxTop - shadow
    // The shadowed box corner is rotated the same way and shifted by the minimum corner, so the
    // window's top-left lands where the rotated bounding box starts; unlike the unrotated path,
    // nothing is clamped to the window.
    val offsetX = left * c - top * s + minX
    val offsetY = top * c + left * s + minY
    val view = LocalView.current
    val placement = remember(view) { PopupWindowPlacement(view) }
    // This correction serves here only as a remember key, so the provider is rebuilt when the
    // anchor window origin moves.
    val rotatedCorrection = PopupWindowCorrection.offsetFor(placement.anchorView.windowOrigin())
    val rotatedPositionProvider = remember(offsetX, offsetY, rotatedCorrection) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                return placement.place(
                    IntOffset(
                        (anchorBounds.left + offsetX).roundToInt(),
                        (anchorBounds.top + offsetY).roundToInt(),
                    )
                )
            }
        }
    }
    Popup(
        popupPositionProvider = rotatedPositionProvider,
        properties = DisplayOnlyPopupProperties,
    ) {
        VerifyPopupWindowPlacement(placement)
        val rotatedCanvasModifier = Modifier
            .size(with(density) { rotatedWidth.toDp() }, with(density) { rotatedHeight.toDp() })
            .then(if (isChoiceBubble) Modifier.testTag("key-choice-popup") else Modifier)
        Canvas(modifier = rotatedCanvasModifier) {
            // Rotating about the origin and then shifting by −min moves every rotated corner into
            // non-negative canvas coordinates.
            withTransform({
                translate(-minX, -minY)
                rotate(rotationDegrees, Offset.Zero)
            }) {
                // The box is drawn at (shadow, shadow), leaving the shadow margin inside the
                // popup.
                val frameData = frame(data.copy(boxLeft = shadow, boxTop = shadow))
                paintSwipeBubble(drawContext.canvas.nativeCanvas, frameData)
            }
        }
    }
}

@Composable
fun SwipeBubbleOverlay(
    data: BubbleDrawData,
    isChoiceBubble: Boolean,
    frame: (BubbleDrawData) -> BubbleDrawData,
) {
    val density = LocalDensity.current
    // Rounded up so the shadow margin is a whole number of pixels on every side.
    val shadow = ceil(data.shadowRadiusPx)

    // Width reaches whichever extends further, the body or the pointer: a body at 10 with width 80
    // ends at 90, a pointer at 40 with key width 60 ends at 100, so 100 is used, and a shadow of 4
    // gives a 108-pixel popup.
    val furthestRight = max(
        data.pathBodyLeft + data.pathBodyWidth,
        data.pointerLeftInBox + data.keyWidthPx
    )
    val popupWidth = ceil(furthestRight + shadow * 2).toInt()
    val popupHeight = ceil(data.bodyHeightPx + data.pointerHeightPx + shadow * 2).toInt()

    val rotationDegrees = LocalFloatingKeyboardRotation.current
    if (isFloatingRotated(rotationDegrees)) {
        RotatedSwipeBubble(data, shadow, popupWidth, popupHeight, rotationDegrees, isChoiceBubble, frame)
        return
    }

    // How far the popup was shifted vertically to stay inside the window.
    var displacedY by remember { mutableFloatStateOf(0f) }

    // The provider is reused across data changes and reads the latest box position through this
    // holder.
    val currentData by rememberUpdatedState(data)
    val view = LocalView.current
    val placement = remember(view) { PopupWindowPlacement(view) }
    val popupCorrection = PopupWindowCorrection.offsetFor(placement.anchorView.windowOrigin())
    val positionProvider = remember(shadow, popupCorrection) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                val anchorLeft = anchorBounds.left
                val anchorTop = anchorBounds.top

                val keyboardX = anchorLeft + currentData.boxLeft
                val bubbleX = keyboardX - shadow
                // Clamped to [0, window width − popup width]; when the popup is wider than the
                // window, the upper bound becomes 0.
                val x = bubbleX.roundToInt().coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))

                val keyboardY = anchorTop + currentData.boxTop
                val bubbleY = keyboardY - shadow
                val y = bubbleY.roundToInt().coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))

                // Records how far clamping pushed the bubble down. For example, keyboardY = −20
                // with shadow 4 gives bubbleY = −24, clamped to 0, so displacedY = 0 + 4 + 20 =
                // 24. Writing this state during positioning makes the canvas redraw.
                displacedY = y + shadow - keyboardY

                return placement.place(IntOffset(x, y))
            }
        }
    }

    Popup(
        popupPositionProvider = positionProvider,
        properties = DisplayOnlyPopupProperties,
    ) {
        VerifyPopupWindowPlacement(placement)
        val canvasModifier = Modifier
            .size(with(density) { popupWidth.toDp() }, with(density) { popupHeight.toDp() })
            .then(if (isChoiceBubble) Modifier.testTag("key-choice-popup") else Modifier)
        Canvas(modifier = canvasModifier) {
            // Subtracting the displacement draws the box back at its intended screen height (4 −
            // 24 = −20 in the example), so only the window moves; the part above the window's top
            // is cut off.
            val frameData = frame(data.copy(boxLeft = shadow, boxTop = shadow - displacedY))
            paintSwipeBubble(drawContext.canvas.nativeCanvas, frameData)
        }
    }
}
