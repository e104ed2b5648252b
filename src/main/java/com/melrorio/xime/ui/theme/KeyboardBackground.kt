/*
 * Builds the keyboard's background as a Modifier from a BackgroundConfig: a solid colour, a placed
 * theme image, a linear gradient, or, when frosted glass is on, a shrunken image under a
 * translucent wash of the fallback colour. Theme images are decoded on the IO dispatcher into
 * Compose state, so the fallback colour shows until they arrive. Given a BackgroundImageSlot,
 * images are pushed to the slot through SideEffects and the modifier draws no image itself.
 * placeThemeImage computes the image frame for every fit except fill and none.
 */
package com.melrorio.xime.ui.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.isCustomImage
import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

// The keyboard's background drawn behind the keys (moved here from ExceptionsKt, with the image
// helpers it draws with). The shared window backdrop (KeyboardBackdropHost) is not drawn from here.

/** The feathered top edge of the frosted glass over the window; null where none is laid out. */
val LocalGlassTopFeather = staticCompositionLocalOf<GlassTopFeatherSource?> { null }

/** The theme image behind frosted glass, made soft in proportion to the blur radius. */
class FrostedBackgroundImage(val image: ImageBitmap?, val blurPx: Float)

/**
 * The frosted backdrop's image: the theme's background image (for [dark]) scaled down by the
 * blur radius so that drawing it back up at [targetSize] blurs it; no image for colour themes.
 */
@Composable
fun rememberFrostedBackgroundImage(
    config: BackgroundConfig?,
    dark: Boolean,
    fallback: Color,
    frosted: FrostedGlassConfig,
    targetSize: IntSize,
): FrostedBackgroundImage {
    /**
     * Turns the blur radius from dp into pixels, so 10 dp at density 2.75 gives 27.5 px.
     */
    val blurPx = with(LocalDensity.current) { frosted.blurRadiusDp * density }
    /**
     * Only image configs feed the glass. In dark mode srcDark is used when it is set, and src
     * otherwise.
     */
    val src = if (config?.type == "image") (if (dark) config.srcDark ?: config.src else config.src) else null
    val source = if (src.isNullOrBlank()) null else rememberThemeImage(src)
    return remember(source, blurPx, targetSize, fallback) {
        // With no image, or a blur under one pixel, the loaded image is used unchanged.
        if (source == null || blurPx < 1f) {
            FrostedBackgroundImage(source, blurPx)
        } else {
            // If the image cannot be turned into an Android bitmap, soft stays null and the
            // unscaled source is used.
            val bitmap = runCatching { source.asAndroidBitmap() }.getOrNull()
            // Shrinking by 1 / (1 + blurPx / 2) and letting the draw scale it back up softens the
            // image. At 8 px blur the scale is 0.2, so a 1000 x 500 image becomes 200 x 100.
            val scale = 1f / (1f + blurPx / 2f)
            val soft = bitmap?.let {
                Bitmap.createScaledBitmap(
                    it,
                    (it.width * scale).roundToInt().coerceAtLeast(1),
                    (it.height * scale).roundToInt().coerceAtLeast(1),
                    true,
                ).asImageBitmap()
            }
            FrostedBackgroundImage(soft ?: source, blurPx)
        }
    }
}

/**
 * Frosted glass behind the content: the background colour, over it the softened theme image
 * showing through by the config's background opacity, then the content. A [slot] draws the
 * image itself, so only the content is drawn here.
 */
internal fun ContentDrawScope.drawFrostedBackground(
    frosted: FrostedGlassConfig,
    feather: GlassTopFeatherSource?,
    featherTop: Float,
    image: ImageBitmap?,
    pixels: FrostedBackgroundImage,
    slot: BackgroundImageSlot?,
    fallback: Color,
    previewImage: Boolean,
) {
    // With a slot present, the slot draws the image behind the keyboard, so only the content is
    // drawn here.
    if (slot == null) {
        // Under a feathered top edge the glass starts below the feather.
        val top = if (feather != null) (feather.heightPx - featherTop).coerceIn(0f, size.height) else 0f
        // As an example, a 40 px feather over a keyboard whose top sits at window y = 10 starts
        // the glass at 30 px. A keyboard lower than the feather's height starts the glass at 0.
        clipRect(0f, top, size.width, size.height) {
            drawRect(fallback)
            if (image != null) {
                val config = BackgroundConfig(type = "image", fit = "cover")
                drawImageBackground(image, config, fallback)
                // The fallback drawn over the image at alpha 1 − backgroundOpacity sets how much
                // image shows through. At 0.7 the image lies under a 30% wash.
                drawRect(fallback.copy(alpha = 1f - frosted.backgroundOpacity))
            }
        }
    }
    drawContent()
}

/** Shows the frosted backdrop [image] in this slot (drawn behind the keyboard's layers). */
internal fun BackgroundImageSlot.showFrosted(image: ImageBitmap?, frosted: FrostedGlassConfig, pixels: FrostedBackgroundImage) {
    // A null image empties the slot, so an image from an earlier config is not left behind.
    if (image == null) {
        update(null, null, null)
        return
    }
    update(pixels, null) {
        drawImageBackground(image, BackgroundConfig(type = "image", fit = "cover"), Color.Transparent)
    }
}

/** Decodes a theme image: a content/file URI or a file path; null when it cannot be read. */
suspend fun loadThemeImage(context: Context, src: String): ImageBitmap? = withContext(Dispatchers.IO) {
    runCatching {
        // Strings starting content:, file: or android.resource: are opened through the content
        // resolver, and anything else is decoded as a file path. Any exception yields null.
        val bitmap = if (src.startsWith("content:") || src.startsWith("file:") || src.startsWith("android.resource:")) {
            context.contentResolver.openInputStream(Uri.parse(src))?.use { BitmapFactory.decodeStream(it) }
        } else {
            BitmapFactory.decodeFile(src)
        }
        bitmap?.asImageBitmap()
    }.getOrNull()
}

/**
 * The config after withCurrentSlide chooses the branch. Enabled frosted glass comes before every
 * background type. Then come null, solid, image and gradient configs, and each case that cannot
 * draw its type paints the fallback colour.
 */
@Composable
internal fun Modifier.keyboardBackground(
    config: BackgroundConfig?,
    dark: Boolean,
    fallback: Color,
    frostedGlass: FrostedGlassConfig = rememberKeyboardInputPreferences(dark).frostedGlass,
    preview: Boolean = false,
    slot: BackgroundImageSlot? = null,
): Modifier {
    val slideConfig = withCurrentSlide(config)
    if (frostedGlass.enabled) {
        var frosted = frostedGlass
        if (slideConfig.isCustomImage) {
            frosted = frosted.copy(frosted.enabled, 0f, 1f)
        }
        val currentConfig = withCurrentSlide(slideConfig)
        val rootView = LocalView.current.rootView
        // The feather is used only outside previews and only when it belongs to this view's window
        // root.
        val feather = LocalGlassTopFeather.current?.takeIf { !preview && it.windowRoot === rootView }
        val normalized = frosted.normalized()
        val measuredSize = remember { mutableStateOf(IntSize(0, 0)) }
        // Previews render into a fixed buffer, finer when the blur is almost off.
        val targetSize = if (preview) {
            if (normalized.blurRadiusDp < 1f) IntSize(1024, 512) else IntSize(512, 256)
        } else {
            // A live keyboard sizes the image to its last measured size, which is 0 x 0 until the
            // first onSizeChanged.
            measuredSize.value
        }
        val previewImage = preview && currentConfig?.type == "image"
                val pixels = rememberFrostedBackgroundImage(currentConfig, dark, fallback, normalized, targetSize)
        val image = pixels.image
        if (slot != null) {
            // Runs after every successful composition, so the slot always holds the latest image
            // and glass settings.
            SideEffect { slot.showFrosted(image, normalized, pixels) }
        }
        val featherTop = remember { mutableStateOf(0f) }
        var positioned: Modifier = this
        if (feather != null) {
            // Records the keyboard's top in window coordinates, so the draw can work out how far
            // the feather reaches into it.
            positioned = onGloballyPositioned { featherTop.value = it.positionInWindow().y }
        }
        return positioned
            .onSizeChanged { measuredSize.value = it }
            .drawWithContent {
                drawFrostedBackground(normalized, feather, featherTop.value, image, pixels, slot, fallback, previewImage)
            }
    }
    // Any config other than an image clears the slot, so an earlier image does not stay behind the
    // keys.
    if (slot != null && slideConfig?.type != "image") {
        SideEffect(BackgroundImageSlotClear(slot))
    }
    if (slideConfig == null) {
        return then(Modifier.background(fallback, RectangleShape))
    }
    when (slideConfig.type) {
        "solid" -> {
            val color = if (dark) slideConfig.colorDark ?: slideConfig.color else slideConfig.color
            // OR-ing in 0xff000000 forces full alpha. For example 0x336699 draws as 0xFF336699,
            // and any stored alpha is overwritten.
            val solid = if (color != null) Color(color or 0xff000000L) else null
            return if (solid != null) {
                then(Modifier.background(solid, RectangleShape))
            } else {
                then(Modifier.background(fallback, RectangleShape))
            }
        }
        "image" -> {
            val src = if (dark) slideConfig.srcDark ?: slideConfig.src else slideConfig.src
            if (src != null && !src.isBlank()) {
                val image = rememberThemeImage(src)
                if (slot != null) {
                    SideEffect(BackgroundImageUpdate(image, slot, slideConfig, fallback, dark))
                }
                // With a slot, the slot draws the image, so the modifier is returned unchanged.
                if (image != null && slot != null) {
                    return this
                }
                if (image != null) {
                    return then(Modifier.drawWithContent(BackgroundImageContentDraw(image, slideConfig, fallback, dark)))
                }
                // Reached while the image is still loading or after it failed to decode.
                return then(Modifier.background(fallback, RectangleShape))
            }
            if (slot != null) {
                SideEffect(BackgroundImageSlotClear(slot))
            }
            return then(Modifier.background(fallback, RectangleShape))
        }
        "gradient" -> {
            val colors = if (dark) slideConfig.colorsDark ?: slideConfig.colors else slideConfig.colors
            // A gradient needs at least two colours, and fewer falls back to the plain colour. Its
            // angle defaults to 0.
            if (colors != null && colors.size >= 2) {
                val brushColors = colors.map { Color(it or 0xff000000L) }
                val (start, end) = angleToFractionalPoints(slideConfig.angle ?: 0)
                return then(
                    Modifier.drawWithContent {
                        drawRect(
                            Brush.linearGradient(
                                brushColors,
                                Offset(start.x * size.width, start.y * size.height),
                                Offset(end.x * size.width, end.y * size.height),
                            ),
                        )
                        drawContent()
                    },
                )
            }
            return then(Modifier.background(fallback, RectangleShape))
        }
    }
    return then(Modifier.background(fallback, RectangleShape))
}


/**
 * Turns a gradient angle in degrees into start and end points, as fractions of the width and
 * height, mirrored about the centre. The direction is scaled so that |x| + |y| = 0.5. So 0° gives
 * (0, 0.5) to (1, 0.5), left to right, and 90° gives (0.5, 0) to (0.5, 1), top to bottom, since y
 * grows downward. 45° gives (0.25, 0.25) to (0.75, 0.75).
 */
fun angleToFractionalPoints(angle: Int): Pair<Offset, Offset> {
    val radians = Math.toRadians(angle.toDouble())
    val dx = cos(radians)
    val dy = sin(radians)
    val length = (abs(dx) + abs(dy)).coerceAtLeast(1e-10)
    val directionX = dx / length * 0.5
    val directionY = dy / length * 0.5
    return Offset(
        (0.5 - directionX).toFloat().coerceIn(0f, 1f),
        (0.5 - directionY).toFloat().coerceIn(0f, 1f),
    ) to Offset(
        (directionX + 0.5).toFloat().coerceIn(0f, 1f),
        (0.5 + directionY).toFloat().coerceIn(0f, 1f),
    )
}


/**
 * Draws the image into a width x height box, which defaults to the draw area, following the
 * config's fit. Nothing is drawn when the image or the box has no area.
 */
fun DrawScope.drawImageBackground(
    image: ImageBitmap,
    config: BackgroundConfig,
    fallback: Color,
    width: Float = size.width,
    height: Float = size.height,
) {
    val imageWidth = image.width.toFloat()
    val imageHeight = image.height.toFloat()
    if (imageWidth <= 0f || imageHeight <= 0f || width <= 0f || height <= 0f) return
    val fit = config.fit ?: "cover"
    if (fit == "fill") {
        // fill stretches the image to the box and ignores its aspect ratio.
        drawImage(image, dstOffset = IntOffset.Zero, dstSize = IntSize(width.roundToInt(), height.roundToInt()))
        return
    }
    if (fit == "none") {
        // none draws the image at its own pixel size from the top-left, with no clipping and no
        // fallback fill.
        drawImage(image, dstOffset = IntOffset.Zero, dstSize = IntSize(imageWidth.roundToInt(), imageHeight.roundToInt()))
        return
    }
    // Every other fit name, including unknown ones, is placed by placeThemeImage and clipped to
    // the box.
    val frame = placeThemeImage(imageWidth, imageHeight, width, height, fit, config.zoom, config.alignX, config.alignY)
    clipRect(0f, 0f, width, height) {
        // Fill the uncovered area when the image does not reach every edge.
        if (!(frame.left <= 0.5f) || !(frame.top <= 0.5f) ||
            !(frame.left + frame.width >= width - 0.5f) || !(frame.top + frame.height >= height - 0.5f)
        ) {
            // The 0.5 px tolerance keeps a frame that only rounds short of an edge from triggering
            // the fill.
            drawRect(fallback, size = Size(width, height))
        }
        drawImage(
            image,
            dstOffset = IntOffset(frame.left.roundToInt(), frame.top.roundToInt()),
            dstSize = IntSize(frame.width.roundToInt(), frame.height.roundToInt()),
        )
    }
}

/**
 * Draws the overlay tint over the image. In dark mode each dark field is used when set. A null or
 * non-positive alpha draws nothing, the colour defaults to black, and alpha is clamped to 0..1.
 */
fun DrawScope.drawImageOverlay(config: BackgroundConfig, dark: Boolean) {
    val alpha = if (dark) config.overlayAlphaDark ?: config.overlayAlpha else config.overlayAlpha
    if (alpha == null || alpha <= 0f) return
    val color = if (dark) config.overlayColorDark ?: config.overlayColor else config.overlayColor
    drawRect(
        (if (color != null) Color(color or 0xff000000L) else Color.Black).copy(alpha = alpha.coerceIn(0f, 1f)),
    )
}


/**
 * fit_width and fit_height scale to fill that one dimension and ignore zoom. contain fits the
 * image inside and then multiplies by zoom. cover and any other name fill the box, and zoom can
 * only enlarge, since values below 1 count as 1. Alignment from 0 to 1, default 0.5, shares out
 * the leftover space. For example, a 2000 x 1000 image in a 1080 x 600 box under cover scales by
 * max(0.54, 0.6) = 0.6 to 1200 x 600, and centring puts its left at −60 and its top at 0.
 */
fun placeThemeImage(
    imageWidth: Float,
    imageHeight: Float,
    width: Float,
    height: Float,
    fit: String,
    zoom: Float?,
    alignX: Float?,
    alignY: Float?,
): ThemeImageFrame {
    val scale = when (fit) {
        "fit_width" -> width / imageWidth
        "fit_height" -> height / imageHeight
        "contain" -> min(width / imageWidth, height / imageHeight) * (zoom ?: 1f)
        else -> max(width / imageWidth, height / imageHeight) * (zoom ?: 1f).coerceAtLeast(1f)
    }
    val scaledWidth = imageWidth * scale
    val scaledHeight = imageHeight * scale
    return ThemeImageFrame(
        (alignX ?: 0.5f).coerceIn(0f, 1f) * (width - scaledWidth),
        (alignY ?: 0.5f).coerceIn(0f, 1f) * (height - scaledHeight),
        scaledWidth,
        scaledHeight,
    )
}


/**
 * Returns null until the first load finishes. The state is not reset when src changes, so the
 * previous image stays until the new one loads, or becomes null if that load fails.
 */
@Composable
fun rememberThemeImage(src: String): ImageBitmap? {
    val context = LocalContext.current
    val image = remember { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(src) {
        image.value = loadThemeImage(context, src)
    }
    return image.value
}

