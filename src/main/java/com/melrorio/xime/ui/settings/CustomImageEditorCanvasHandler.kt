/*
 * Turns pan and pinch gestures on the editor into image placements. During each gesture it moves
 * and scales a working frame around the fingers, clamps its width and publishes it through the
 * live state so that the editor redraws with it. On release it snaps the frame and converts it
 * into a ThemeImagePlacement of kind cover, fit_height, fit_width or contain, with alignment and
 * zoom. It then clears the live state and calls onPlacementChange only when that placement differs
 * from the current one.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import com.melrorio.xime.ui.theme.ThemeImageFrame
import com.melrorio.xime.ui.theme.ThemeImagePlacement
import com.melrorio.xime.ui.theme.snapAxis
import com.melrorio.xime.ui.theme.snapThemeImage
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal class CustomImageEditorCanvasHandler(
    private val srcW: Float,
    private val srcH: Float,
    private val frameW: Float,
    private val frameH: Float,
    private val origin: Offset,
    private val currentShown: State<ThemeImageFrame>,
    private val live: MutableState<ThemeImageFrame?>,
    private val threshold: Float,
    private val onPlacementChange: (ThemeImagePlacement) -> Unit,
    private val currentPlacement: State<ThemeImagePlacement>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // fillScale is the image width when the whole image fits inside the frame, and fitScale
        // the width when it covers the frame: a 300x200 frame and a 600x600 source give 200 and
        // 300, so widthRange runs from 40 to 1500.
        val fillScale = min(frameW / srcW, frameH / srcH) * srcW
        val fitScale = max(frameW / srcW, frameH / srcH) * srcW
        // Allowed image width while pinching
        val widthRange = (fillScale * 0.2f)..(fitScale * 5f)

        awaitEachGesture {
            // requireUnconsumed = false lets a gesture start even when another handler already
            // consumed the down event.
            awaitFirstDown(requireUnconsumed = false)

            // Stays null unless some event pans or zooms, so a plain tap leaves the live state and
            // the placement untouched.
            var frame: ThemeImageFrame? = null
            do {
                val event = awaitPointerEvent()
                val pan = event.calculatePan()
                val zoom = event.calculateZoom()

                if (pan != Offset.Zero || zoom != 1f) {
                    // The first change starts from the frame currently shown, which may already be
                    // snapped; later events build on the unsnapped working frame.
                    val base = frame ?: currentShown.value
                    // useCurrent = false takes the centroid from the previous pointer positions;
                    // subtracting origin puts it in frame coordinates.
                    val centroid = event.calculateCentroid(useCurrent = false).takeIf { it.isSpecified }
                    // Zoom around the fingers, or around the image centre if there is no centroid
                    val anchor = centroid?.minus(origin)
                        ?: Offset(base.left + base.width / 2f, base.top + base.height / 2f)

                    // The scale is taken from the clamped width so the height keeps the image
                    // proportions; zooming keeps the point under the anchor fixed: anchor.x 100,
                    // left 0 and scale 2 give left -100, and that point lands at -100 + 200 = 100.
                    val newW = (base.width * zoom).coerceIn(widthRange)
                    val scale = newW / base.width
                    val left = anchor.x - (anchor.x - base.left) * scale + pan.x
                    val top = anchor.y - (anchor.y - base.top) * scale + pan.y
                    val newH = base.height * scale

                    // snapAxis gets a zero threshold here; the threshold-based snap is applied
                    // when drawing and on release.
                    frame = ThemeImageFrame(
                        snapAxis(left, newW, frameW, 0f),
                        snapAxis(top, newH, frameH, 0f),
                        newW,
                        newH,
                    )
                    live.value = frame
                }

                // Consuming moved pointers keeps enclosing gesture or scroll handlers from also
                // acting on them.
                event.changes.forEach {
                    if (it.positionChanged()) {
                        it.consume()
                    }
                }
            } while (event.changes.any { it.pressed })

            if (frame != null) {
                val snapped = snapThemeImage(frame, frameW, frameH, threshold)

                // Convert the final frame back into a placement description
                val slackX = frameW - snapped.width
                // alignX is the share of the slack at which the image sits, which also works for
                // wider images with negative slack: frameW 300, width 400 and left -50 give -50 /
                // -100 = 0.5; slack under half a pixel counts as centred, which avoids dividing by
                // about zero.
                val alignX = if (abs(slackX) < 0.5f) 0.5f else (snapped.left / slackX).coerceIn(0f, 1f)
                val slackY = frameH - snapped.height
                val alignY = if (abs(slackY) < 0.5f) 0.5f else (snapped.top / slackY).coerceIn(0f, 1f)

                val widthScale = snapped.width / srcW
                val coversW = snapped.width >= frameW - 0.5f
                val coversH = snapped.height >= frameH - 0.5f

                // The checks run in order, so a frame matching on both axes becomes cover; cover
                // zoom is measured against the cover scale (width 450 of a 600 source with cover
                // ratio 0.5 gives 0.75 / 0.5 = 1.5), and contain zoom against the contain scale.
                val placement = when {
                    coversW && coversH -> ThemeImagePlacement(
                        "cover",
                        (widthScale / max(frameW / srcW, frameH / srcH)).coerceIn(1f, 5f),
                        alignX,
                        alignY,
                    )
                    abs(snapped.height - frameH) < 0.5f -> ThemeImagePlacement("fit_height", 1f, alignX, alignY)
                    abs(snapped.width - frameW) < 0.5f -> ThemeImagePlacement("fit_width", 1f, alignX, alignY)
                    else -> ThemeImagePlacement(
                        "contain",
                        (widthScale / min(frameW / srcW, frameH / srcH)).coerceIn(0.2f, 5f),
                        alignX,
                        alignY,
                    )
                }

                // Cleared before the callback, so the editor goes back to drawing from the
                // placement, and with an unchanged placement it shows the frame computed from the
                // old one.
                live.value = null
                if (placement != currentPlacement.value) {
                    onPlacementChange(placement)
                }
            }
        }
    }
}
