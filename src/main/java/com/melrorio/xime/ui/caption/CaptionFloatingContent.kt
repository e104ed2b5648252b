/*
 * Renders the floating caption pill as a composable function object. The pill's modifier adds a
 * circular shadow and draws two faint white gradients, clipped to a circle, on top of the pill's
 * content. That modifier and a remembered pull action go to `CaptionFloat.NewSegmentPull`. The
 * pull action asks the controller to start a new segment. `NewSegmentPull` wraps
 * `CaptionFloatingPill`, which receives the controller, flag, code and both text states unchanged.
 */
package com.melrorio.xime.ui.caption

import android.content.Context
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer

internal class CaptionFloatingContent(
    private val controller: CaptionController,
    private val context: Context,
    private val enabled: Boolean,
    private val code: Int,
    private val textState: MutableState<String?>,
    private val selectionState: MutableState<String?>,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        // The CircleShape with `clip = false` shapes only the shadow. The content itself is not
        // clipped, and only the overlay below is masked.
        val pillModifier = modifier
            .graphicsLayer {
                shadowElevation = 16f
                shape = CircleShape
                clip = false
            }
            .drawWithContent {
                // Content is drawn first so both gradients paint over it.
                drawContent()
                val path =
                    android.graphics
                        .Path()
                        .apply {
                            // The circle is centred with a radius of half the smaller side. On a
                            // 200×80 pill it has radius 40 and centre (100, 40), so the sheen
                            // covers only the middle circle.
                            addCircle(size.width / 2f, size.height / 2f, size.minDimension / 2f, android.graphics.Path.Direction.CW)
                        }
                        .asComposePath()
                clipPath(path) {
                    // The first layer goes from transparent at the top-left to 10% white at the
                    // bottom-right.
                    drawRect(
                        brush =
                            Brush.linearGradient(
                                colors = listOf(Color.Transparent, Color.White.copy(alpha = 0.10f)),
                                start = Offset(0f, 0f),
                                end = Offset(size.width, size.height),
                            ),
                    )
                    // The second layer fades from 10% white at (0.6w, 0) to transparent at (w,
                    // 0.6h), which brightens the upper-right area.
                    drawRect(
                        brush =
                            Brush.linearGradient(
                                colors = listOf(Color.White.copy(alpha = 0.10f), Color.Transparent),
                                start = Offset(size.width * 0.6f, 0f),
                                end = Offset(size.width, size.height * 0.6f),
                            ),
                    )
                }
            }
        // The lambda is keyed on `controller` and `context`, so the same instance survives
        // recomposition until one of them changes.
        val onPull =
            remember(controller, context) {
                { controller.startNewSegment(context) }
            }
        CaptionFloat.NewSegmentPull(pillModifier, onPull) {
            CaptionFloatingPill(controller, enabled, code, textState, selectionState)
        }
    }
}
