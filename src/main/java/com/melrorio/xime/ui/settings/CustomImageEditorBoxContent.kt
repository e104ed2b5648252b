/*
 * Lays out the custom image editor: it sizes a preview frame from the available width and aspect
 * ratio, draws the bitmap at its current frame, puts a keyboard preview over the frame and then
 * draws the frame border and guides on top. The image frame comes from placeThemeImage for the
 * saved placement. While a gesture runs, it comes instead from snapThemeImage applied to the live
 * frame that CustomImageEditorCanvasHandler writes into liveFrameState. The handler reads the
 * shown frame and placement through updated State objects and reports a new placement through
 * onPlacementChange, after which the frame is computed again from that placement.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.LocalKeyboardInputPreferences
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.ThemeImageFrame
import com.melrorio.xime.ui.theme.ThemeImagePlacement
import kotlin.math.roundToInt
import com.melrorio.xime.ui.theme.placeThemeImage
import com.melrorio.xime.ui.theme.snapThemeImage

@Composable
internal fun BoxWithConstraintsScope.CustomImageEditorBoxContent(
    aspectRatio: Float,
    density: Density,
    bitmap: ImageBitmap,
    placement: ThemeImagePlacement,
    onPlacementChange: (ThemeImagePlacement) -> Unit,
    colorScheme: KeyboardColorScheme?,
    isDark: Boolean,
    backgroundColor: Color,
    borderColor: Color,
    guideColor: Color,
    config: FrostedGlassConfig,
    previewLabel: String,
) {
    // Preview width: available width, limited so that the preview is at most 360dp high
    val previewW = (maxWidth - 40.dp).coerceAtMost((360f / aspectRatio).dp)
    // aspectRatio is height over width, and previewH is a plain dp value: maxWidth 400dp and
    // aspectRatio 0.5 give previewW 360dp (the 720dp cap does not bind) and previewH 180.
    val previewH = aspectRatio * previewW.value

    val frameWPx = with(density) { previewW.toPx() }
    val frameHPx = with(density) { previewH.dp.toPx() }
    // Centres the frame horizontally; the 36dp top margin is half of the 72dp added to the Box
    // height below, so the frame has equal space above and below.
    val horizontalMarginPx = with(density) { ((maxWidth - previewW) / 2f).toPx() }
    val verticalMarginPx = with(density) { 36.dp.toPx() }
    val origin = Offset(horizontalMarginPx, verticalMarginPx)
    // Snap distance used both when drawing a live frame and when the handler snaps on release.
    val thresholdPx = with(density) { 12.dp.toPx() }

    val srcW = bitmap.width.toFloat()
    val srcH = bitmap.height.toFloat()

    // Frame of the image while a gesture is in progress, null otherwise
    val liveFrameState = remember(bitmap, frameWPx, frameHPx) {
        // Keyed on the bitmap and frame size, so a new image or a resize drops any stale live
        // frame.
        mutableStateOf<ThemeImageFrame?>(null)
    }

    val liveFrame = liveFrameState.value
    // During a gesture the drawn frame is the snapped live frame, so snapping is visible before
    // release; otherwise it is computed from the stored placement on each composition.
    val scaleFrame = if (liveFrame != null) {
        snapThemeImage(liveFrame, frameWPx, frameHPx, thresholdPx)
    } else {
        placeThemeImage(
            srcW, srcH, frameWPx, frameHPx,
            placement.fit, placement.zoom, placement.alignX, placement.alignY,
        )
    }

    // Wrapping these in State lets the remembered handler read the latest shown frame and
    // placement when a gesture runs; the State objects keep their identity, so as remember keys
    // they do not recreate the handler.
    val currentShownState = rememberUpdatedState(scaleFrame)
    val currentPlacementState = rememberUpdatedState(placement)

    val gestureHandler = remember(
        srcW, srcH, frameWPx, frameHPx, currentShownState, origin,
        liveFrameState, thresholdPx, currentPlacementState, onPlacementChange,
    ) {
        CustomImageEditorCanvasHandler(
            srcW, srcH, frameWPx, frameHPx, origin, currentShownState,
            liveFrameState, thresholdPx, onPlacementChange, currentPlacementState,
        )
    }

    // clipToBounds keeps the unclipped image inside this Box, and pointerInput restarts its
    // gesture loop when the bitmap or frame size changes.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height((previewH + 72f).dp)
            .clipToBounds()
            .testTag("custom-image-editor")
            .pointerInput(bitmap, frameWPx, frameHPx, block = gestureHandler),
    ) {
        // True from the first pan or zoom of a gesture until the handler clears the live frame on
        // release.
        val isLive = liveFrameState.value != null
        val cornerRadiusPx = with(density) { 12.dp.toPx() }

        // Draws the bitmap without clipping it to the frame, so parts panned outside it stay
        // visible in the margins.
        Canvas(modifier = Modifier.fillMaxSize()) {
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

        if (colorScheme != null) {
            // The keyboard preview covers the frame area; while a gesture runs it is made fully
            // transparent through graphicsLayer rather than removed, so it stays composed while
            // the overlay shows the moving image.
            Box(
                modifier = Modifier
                    .offset {
                        IntOffset(
                            origin.x.roundToInt(),
                            origin.y.roundToInt(),
                        )
                    }
                    .size(previewW, previewH.dp)
                    .graphicsLayer { alpha = if (isLive) 0f else 1f }
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(if (isDark) 0xFF121214 else 0xFFF4F4F6)),
            ) {
                // The preview keyboard reads frosted glass settings from
                // LocalKeyboardInputPreferences, so config reaches it here and not as an argument.
                CompositionLocalProvider(
                    LocalKeyboardInputPreferences provides KeyboardInputPreferences(frostedGlass = config),
                ) {
                    IosPreviewKeyboard(colorScheme, isDark, previewLabel)
                }
            }
        }

        // Keyed on every value the draw lambda reads, so the same instance is reused across
        // recompositions where none of them changed.
        val frameDraw = remember(
            isLive, origin, frameWPx, frameHPx, cornerRadiusPx,
            backgroundColor, bitmap, scaleFrame, borderColor, guideColor,
        ) {
            CustomImageEditorFrameDraw(
                isLive, origin, frameWPx, frameHPx, cornerRadiusPx,
                borderColor, scaleFrame, backgroundColor, bitmap, guideColor,
            )
        }
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = frameDraw)
    }
}
