/*
 * Draws the overlay above the keyboard preview as a DrawScope lambda handed to Canvas. While a
 * gesture is live it paints the background and the bitmap clipped to the rounded frame, so the
 * moving image shows where the preview is hidden. It always strokes a 1dp border around the frame.
 * While live it also draws guide lines wherever an image edge or centre lies near a frame edge or
 * centre line, as isNearEdge decides. Positions are frame coordinates offset by origin, the same
 * ones the editor's bitmap canvas uses.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.theme.ThemeImageFrame
import kotlin.math.roundToInt

internal class CustomImageEditorFrameDraw(
    private val isLive: Boolean,
    private val origin: Offset,
    private val frameW: Float,
    private val frameH: Float,
    private val frameCornerRadiusPx: Float,
    private val borderColor: Color,
    private val scaleFrame: ThemeImageFrame,
    private val backgroundColor: Color,
    private val bitmap: ImageBitmap,
    private val guideColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Inside the clip the background is filled first, so transparent areas of the image
            // within the frame show backgroundColor.
            if (isLive) {
                val rFrame = RoundRect(
                    left = origin.x,
                    top = origin.y,
                    right = origin.x + frameW,
                    bottom = origin.y + frameH,
                    cornerRadius = CornerRadius(frameCornerRadiusPx),
                )
                val framePath = Path().apply {
                    addRoundRect(rFrame)
                }
                // While the image is being moved, draw it on top of the preview, clipped to the frame
                clipPath(framePath) {
                    drawRect(
                        color = backgroundColor,
                        topLeft = origin,
                        size = Size(frameW, frameH),
                    )
                    drawImage(
                        image = bitmap,
                        dstOffset = IntOffset(
                            (origin.x + scaleFrame.left).roundToInt(),
                            (origin.y + scaleFrame.top).roundToInt(),
                        ),
                        dstSize = IntSize(
                            scaleFrame.width.roundToInt(),
                            scaleFrame.height.roundToInt(),
                        ),
                    )
                }
            }

            // Drawn in both states and after the live image, so the border stays visible over it.
            drawRoundRect(
                color = borderColor,
                topLeft = origin,
                size = Size(frameW, frameH),
                cornerRadius = CornerRadius(frameCornerRadiusPx),
                style = Stroke(width = 1.dp.toPx()),
            )

            if (isLive) {
                // Each check compares one image edge or centre with the matching frame line, so
                // several guides can show at once: an image with left 0 and width equal to frameW
                // lights both vertical edge guides.
                val guideStroke = 2.dp.toPx()

                // Snap guides at the frame edges and centre lines
                if (isNearEdge(scaleFrame.left, 0f)) {
                    drawVerticalGuide(guideColor, origin, frameH, guideStroke, 0f)
                }
                if (isNearEdge(scaleFrame.left + scaleFrame.width, frameW)) {
                    drawVerticalGuide(guideColor, origin, frameH, guideStroke, frameW)
                }
                val centerX = frameW / 2f
                if (isNearEdge(scaleFrame.width / 2f + scaleFrame.left, centerX)) {
                    drawVerticalGuide(guideColor, origin, frameH, guideStroke, centerX)
                }

                if (isNearEdge(scaleFrame.top, 0f)) {
                    drawHorizontalGuide(guideColor, origin, frameW, guideStroke, 0f)
                }
                if (isNearEdge(scaleFrame.top + scaleFrame.height, frameH)) {
                    drawHorizontalGuide(guideColor, origin, frameW, guideStroke, frameH)
                }
                val centerY = frameH / 2f
                if (isNearEdge(scaleFrame.height / 2f + scaleFrame.top, centerY)) {
                    drawHorizontalGuide(guideColor, origin, frameW, guideStroke, centerY)
                }
            }
        }
    }
}
