/*
 * Builds the frosted backdrop image off the main thread and hands it to Compose. The composable
 * picks the theme image for the current mode and starts two effects. The first draws an opaque
 * base colour, an optional gradient and an optional image with an overlay into a downscaled
 * bitmap, blurs it, and publishes the bitmap together with the size it was drawn for. The second
 * runs only while the clipboard panel moves and builds a picture that can be placed at any size.
 * Both results go into FrostedBackdropPixels, where renderedFor keeps the old size until a render
 * for the new size finishes.
 */
package com.melrorio.xime.ui.theme

import android.graphics.Bitmap
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize

import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.isCustomImage

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 在后台绘制底色、渐变或图片背景，模糊半径不小于 1px 时再做模糊；
 * 完成后写入 [blurredImage] 与 [renderedFor]。
 */
suspend fun blurFrostedBackgroundImage(
    cachedSize: IntSize,
    sourceReady: Boolean,
    background: BackgroundConfig?,
    isDark: Boolean,
    fallbackColor: Color,
    sourceImage: FrostedSourceImage?,
    normalized: FrostedGlassConfig,
    density: Float,
    blurredImage: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
    renderedFor: MutableState<IntSize?>,
) {
    val w0 = cachedSize.width
    val h0 = cachedSize.height
    // An unmeasured size returns early and leaves the previous image and renderedFor as they are.
    if (w0 <= 0 || h0 <= 0) return
    // While the image is still loading nothing is published, so no frame appears without it; the
    // effect runs again when sourceImage changes.
    if (!sourceReady) return
    // 模糊半径不足 1px 时不做模糊，可以使用更大的渲染尺寸
    val blurR: Float = normalized.blurRadiusDp * density
    // rendTarget caps the longer side of the bitmap: blurring hides detail, so 512 is enough,
    // while an unblurred backdrop keeps up to 2048.
    val rendTarget = if (blurR < 1f) 2048 else 512

    val finished = withContext(Dispatchers.Default) {
        val fb = fallbackColor.toArgb()
        // ensureActive throws when the LaunchedEffect restarts, for example on a new size, which
        // stops the pixel work early; the catch below then recycles the bitmap.
        val safeCheck: () -> Unit = { coroutineContext.ensureActive() }
        val scale: Float =
            rendTarget.toFloat() / max(w0, h0).toFloat()
        // The bitmap is never upscaled. For 1080x600 with blur, scale is 512/1080 ≈ 0.474, which
        // gives bw 512 and bh 284.
        val maxOutScale = min(scale, 1f)
        val bw: Int = (w0.toFloat() * maxOutScale).roundToInt().coerceAtLeast(1)
        val bh: Int = (h0.toFloat() * maxOutScale).roundToInt().coerceAtLeast(1)
        val b1 = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        try {
            val canvas = android.graphics.Canvas(b1)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            // 先铺不透明底色，位图未覆盖到的区域显示主题底色
    if (background != null) {
                // The solid colour's alpha byte is forced to FF; without one, the fallback colour,
                // also made opaque, fills the bitmap.
                resolveSolidColorHex(background, isDark)?.let { hex ->
                    canvas.drawColor((hex.toLong() or 0xFF000000L).toInt())
                } ?: canvas.drawColor(fb or 0xFF000000.toInt())
            } else canvas.drawColor(fb or 0xFF000000.toInt())
    // A gradient applies only to type "gradient". In dark mode colorsDark replaces colors when it
    // is set, and fewer than two stops gives null, so only the base colour stays.
    val gradColors: List<Long>? = when {
                background == null || background.type != "gradient" -> null
                else -> background.colors
                    .let { if (isDark) background.colorsDark ?: it else it }
                    ?.takeIf { it.size >= 2 }
            }
    if (gradColors != null) {
                val ang = background?.angle ?: 0
                val rad = Math.toRadians(ang.toDouble())
                val dx = cos(rad).toFloat()
                val dy = sin(rad).toFloat()
                // Dividing by |dx|+|dy| sets the line length: at 0° it spans x from 0 to bw at mid
                // height, and at 45° nx = ny = 0.25, so it runs from (0.25bw, 0.25bh) to (0.75bw,
                // 0.75bh).
                val ln = (abs(dx) + abs(dy)).coerceAtLeast(1e-5f)
                val nx = (dx / ln) * 0.5f
                val ny = (dy / ln) * 0.5f
                val cx = 0.5f
                val cy = 0.5f
                val sx = (cx - nx) * bw
                val sy = (cy - ny) * bh
                val ex = (cx + nx) * bw
                val ey = (cy + ny) * bh
                // 不透明容器：每个色标强制不透明，没有透明演进
                val intColors = gradColors.map { (it or 0xFF000000L).toInt() }.toIntArray()
                // Null positions space the stops evenly, and CLAMP extends the end colours past
                // the line.
                paint.shader = LinearGradient(sx, sy, ex, ey, intColors, null, Shader.TileMode.CLAMP)
                canvas.drawRect(0f, 0f, bw.toFloat(), bh.toFloat(), paint)
                // The shader is cleared because the same paint draws the image next.
                paint.shader = null
            }
    if (background != null && background.type == "image" && sourceImage != null) {
                canvas.save()
                // frostedImageBounds returns a rect in cachedSize coordinates, so this scale maps
                // it into the smaller bitmap; restore keeps the scale off later drawing.
                canvas.scale(bw / w0.toFloat(), bh / h0.toFloat())
                val b: FrostedSourceImage = sourceImage
                val r = b.frostedImageBounds(cachedSize, background)
                val ov = background.overlayColor
                val oa = background.overlayAlpha
                canvas.drawBitmap(b.bitmap, null, r, paint)
                canvas.restore()
                // The dark alpha overrides the light one when set, and the value is clamped to
                // 0..1; a missing alpha means no overlay.
                val oal = (
                        if (isDark && background.overlayAlphaDark != null) {
                            background.overlayAlphaDark
                        } else {
                            oa
                        }
                        )?.coerceIn(0f, 1f) ?: 0f
                if (oal > 0f) {
                    // 只取遮罩色的 RGB，透明度统一由 oal 决定
                    val colOvr: Long =
                        if (isDark && background.overlayColorDark != null) {
                            background.overlayColorDark ?: 0L
                        } else {
                            ov ?: 0L
                        }
                    // For example, oal 0.4 gives 102 shl 24, so the overlay is 0x66 alpha over the
                    // overlay's RGB, or black when no colour is set.
                    val a = (oal * 255f).roundToInt() shl 24
                    canvas.drawColor(a or (colOvr and 0xFFFFFFL).toInt())
                }
            }
            safeCheck()
            if (blurR >= 1f) {
                val px = IntArray(bw * bh)
                b1.getPixels(px, 0, bw, 0, 0, bw, bh)
                // The radius shrinks with the bitmap: a 20px blur at scale 0.474 becomes about
                // 9.5px.
                blurFrostedPixels(px, bw, bh, blurR * maxOutScale, safeCheck)
                b1.setPixels(px, 0, bw, 0, 0, bw, bh)
            }
            // On success the returned ImageBitmap owns b1; it is recycled only when drawing fails
            // or is cancelled.
            b1.asImageBitmap()
        } catch (t: Throwable) {
            b1.recycle()
            throw t
        }
    }
    // Runs back on the caller's context, and the image and its size are written together, so
    // renderedFor always names the size this image matches.
    blurredImage.value = finished
    renderedFor.value = cachedSize
}

/**
 * The shared backdrop's pixels for [targetSize]: the background (colour, gradient or the theme
 * image for [isDark]) drawn and blurred by [blurFrostedBackgroundImage]; while the clipboard panel
 * is [inMotion], the image picture that [pickFrostedBackgroundImage] places for any size.
 */
@Composable
fun rememberFrostedBackgroundImage(
    background: BackgroundConfig?,
    isDark: Boolean,
    fallbackColor: Color,
    config: FrostedGlassConfig,
    targetSize: IntSize,
    inMotion: Boolean,
): FrostedBackdropPixels {
    val density = LocalDensity.current.density
    val normalized = config.normalized()
    // The dark source falls back to the light src; backgrounds that are not images have no source.
    val src = if (background?.type == "image") (if (isDark) background.srcDark ?: background.src else background.src) else null
    val themeImage = if (src.isNullOrBlank()) null else rememberThemeImage(src)
    val sourceImage = remember(themeImage) {
        themeImage?.asAndroidBitmap()?.let { FrostedSourceImage(it, it.width, it.height) }
    }
    // A non-blank src that has not loaded yet holds rendering back; no src at all counts as ready.
    val sourceReady = src.isNullOrBlank() || sourceImage != null
    // Kept without keys, so the last backdrop stays on screen while a new one renders.
    val blurredImage = remember { mutableStateOf<ImageBitmap?>(null) }
    val renderedFor = remember { mutableStateOf<IntSize?>(null) }
    // Keyed so the picture resets to null when the image, background or mode changes, because
    // pickFrostedBackgroundImage only builds one while the state is null.
    val picture = remember(sourceImage, background, isDark) { mutableStateOf<ResizingBackdropImage?>(null) }
    LaunchedEffect(targetSize, sourceReady, sourceImage, background, isDark, fallbackColor, normalized, density) {
        blurFrostedBackgroundImage(targetSize, sourceReady, background, isDark, fallbackColor, sourceImage, normalized, density, blurredImage, renderedFor)
    }
    LaunchedEffect(inMotion, sourceImage, background, isDark, fallbackColor, normalized, density) {
        // Not keyed on targetSize; it reads the last rendered size at launch, and the picture's
        // bounds lambda handles later sizes.
        pickFrostedBackgroundImage(sourceImage, background, inMotion, renderedFor.value ?: targetSize, picture, isDark, fallbackColor, normalized, density)
    }
    // IntSize.Zero stands in for the size until the first render completes.
    return FrostedBackdropPixels(blurredImage.value, renderedFor.value ?: IntSize.Zero, inMotion, background.isCustomImage, picture.value)
}
