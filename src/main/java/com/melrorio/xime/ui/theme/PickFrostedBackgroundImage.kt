/*
 * Builds a blurred copy of the image background while the clipboard panel animates, so the
 * backdrop can follow changing sizes. It draws the whole source bitmap into a small bitmap sized
 * from the image bounds, adds the overlay, blurs it on Dispatchers.Default, and publishes a
 * ResizingBackdropImage. That object carries the bitmap, a colour mixed from the fallback and
 * overlay colours, and a lambda that recomputes the image bounds for any size. It builds at most
 * once per picture state, because it returns while a picture already exists.
 */
package com.melrorio.xime.ui.theme

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntSize

import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.FrostedGlassConfig

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 图片背景：剪贴板动画进行中且尚无缓存时，在后台把源图按显示区域缩放、叠加遮罩色，
 * 模糊半径不小于 1px 时再做模糊，结果写入 [picture]。
 */
suspend fun pickFrostedBackgroundImage(
    sourceImage: FrostedSourceImage?,
    background: BackgroundConfig?,
    clipboardInMotion: Boolean,
    cachedSize: IntSize,
    picture: MutableState<ResizingBackdropImage?>,
    isDark: Boolean,
    fallbackColor: Color,
    normalized: FrostedGlassConfig,
    density: Float,
) {
    // Other backgrounds, or no motion, rely only on the image from blurFrostedBackgroundImage.
    if (background == null || background.type != "image" || !clipboardInMotion) {
        return
    }
    if (picture.value != null || sourceImage == null) return
    if (cachedSize.width <= 0 || cachedSize.height <= 0) return

    val out = withContext(Dispatchers.Default) {
        val fb = fallbackColor.toArgb()
        val blurR: Float = normalized.blurRadiusDp * density
        val rendTarget = if (blurR < 1f) 2048 else 512
        val safeCheck: () -> Unit = { coroutineContext.ensureActive() }
        val r = sourceImage.frostedImageBounds(cachedSize, background)
        val sbmp = sourceImage.bitmap
        val oa = background.overlayAlpha
        val ov = background.overlayColor
        // For bounds of 1080x1920, a source 720 wide and blur on: min(1, 512/1920 ≈ 0.267,
        // 720/1080 ≈ 0.667) gives 0.267, so rw is 288 and rh is 512.
        val rendScale = min(
            1f,
            min(
                rendTarget.toFloat() / max(r.width(), r.height()).coerceAtLeast(1f),
                sbmp.width / r.width().coerceAtLeast(1f),
            ),
        )
        val rw = (r.width() * rendScale).roundToInt().coerceAtLeast(1)
        val rh = (r.height() * rendScale).roundToInt().coerceAtLeast(1)
        val oalBase = oa
        val oalRaw = (
                if (isDark && background.overlayAlphaDark != null) {
                    background.overlayAlphaDark
                } else {
                    oalBase
                }
                ) ?: 0f
        val oal = oalRaw.coerceIn(0f, 1f)
        // The overlay colour is made opaque here, and its strength comes only from oal through
        // copy(alpha).
        val colOvr = Color(
            (if (isDark && background.overlayColorDark != null) {
                background.overlayColorDark ?: 0L
            } else {
                ov ?: 0L
            }) or 0xFF000000L,
        )
        val b1 = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888)
        try {
            val canvas = android.graphics.Canvas(b1)
            // The whole source is stretched to rw x rh, so the bitmap follows the shape of the
            // bounds rather than the source.
            canvas.drawBitmap(sbmp, null, Rect(0, 0, rw, rh), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            if (oal > 0f) canvas.drawColor(colOvr.copy(alpha = oal).toArgb())
            safeCheck()
            if (blurR >= 1f) {
                val px = IntArray(rw * rh)
                b1.getPixels(px, 0, rw, 0, 0, rw, rh)
                // The radius is scaled to the smaller bitmap, as in the full render.
                blurFrostedPixels(px, rw, rh, blurR * rendScale, safeCheck)
                b1.setPixels(px, 0, rw, 0, 0, rw, rh)
            }
        } catch (t: Throwable) {
            b1.recycle()
            throw t
        }
        // 底色与遮罩色按遮罩透明度混合
        val slopColor = lerp(
            Color(fb or 0xFF000000.toInt()),
            colOvr,
            oal,
        )
        // The lambda lets a caller place the same bitmap at any new size without rendering it
        // again.
        ResizingBackdropImage(
            b1.asImageBitmap(),
            slopColor,
            { size: IntSize -> sourceImage.frostedImageBounds(size, background) },
        )
    }
    // Written only after the work completes; a cancelled run publishes nothing.
    picture.value = out
}
