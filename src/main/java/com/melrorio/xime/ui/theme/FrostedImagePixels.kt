package com.melrorio.xime.ui.theme

import android.graphics.RectF
import androidx.compose.ui.unit.IntSize
import com.melrorio.xime.settings.BackgroundConfig
import kotlin.math.roundToInt

/**
 * Where the frosted backdrop's image lies in a container of [size]: placed by the background's
 * fit, zoom and alignment from the image's original dimensions (the bitmap may be a smaller copy).
 */
fun FrostedSourceImage.frostedImageBounds(size: IntSize, background: BackgroundConfig): RectF {
    val w = size.width.toFloat()
    val h = size.height.toFloat()
    val iw = originalWidth.coerceAtLeast(1).toFloat()
    val ih = originalHeight.coerceAtLeast(1).toFloat()
    return when (val fit = background.fit ?: "cover") {
        "fill" -> RectF(0f, 0f, w, h)
        "none" -> RectF(0f, 0f, iw, ih)
        else -> placeThemeImage(iw, ih, w, h, fit, background.zoom, background.alignX, background.alignY)
            .let { RectF(it.left, it.top, it.left + it.width, it.top + it.height) }
    }
}

/**
 * Blurs the ARGB [pixels] of a [width] x [height] image in place by [radius] px: three box blurs
 * each way, which come close to a Gaussian. [check] runs between passes so a cancelled job stops.
 */
fun blurFrostedPixels(pixels: IntArray, width: Int, height: Int, radius: Float, check: () -> Unit) {
    val r = (radius / 3f).roundToInt().coerceAtLeast(1)
    val tmp = IntArray(pixels.size)
    repeat(3) {
        boxBlur(pixels, tmp, width, height, r, 1, width)
        check()
        boxBlur(tmp, pixels, height, width, r, width, 1)
        check()
    }
}

/** One box-blur pass along lines of [len] pixels [step] apart, lines [lineStep] apart, [src] into [dst]. */
private fun boxBlur(src: IntArray, dst: IntArray, len: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
    val window = 2 * r + 1
    for (line in 0 until lines) {
        val base = line * lineStep
        var a = 0; var red = 0; var g = 0; var b = 0
        for (i in -r..r) {
            val p = src[base + i.coerceIn(0, len - 1) * step]
            a += p ushr 24; red += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
        }
        for (i in 0 until len) {
            dst[base + i * step] = ((a / window) shl 24) or ((red / window) shl 16) or ((g / window) shl 8) or (b / window)
            val out = src[base + (i - r).coerceIn(0, len - 1) * step]
            val inn = src[base + (i + r + 1).coerceIn(0, len - 1) * step]
            a += (inn ushr 24) - (out ushr 24)
            red += ((inn shr 16) and 0xff) - ((out shr 16) and 0xff)
            g += ((inn shr 8) and 0xff) - ((out shr 8) and 0xff)
            b += (inn and 0xff) - (out and 0xff)
        }
    }
}
