/*
 * Decodes a QR pairing code from a picked image. It reads the image bounds, picks a power-of-two
 * sample size, decodes a downsampled bitmap and scans its pixels, and runCatching turns any
 * exception into null.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.RGBLuminanceSource
import com.melrorio.xime.clipboard.sync.PairingQrDecoder
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope

/**
 * 从相册所选图片中识别配对二维码。
 *
 * 返回配对载荷字符串；图片无法读取、出错或未识别到时返回 null。
 */
class WindowsPairingScannerGalleryResult(
    private val context: Context,
    private val uri: Uri,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        runCatching {
            // 先只读取图片尺寸
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver
                .openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it, null, options) }

            // 逐级降采样，直到长边不超过 1600
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = 1 }
            // Doubles the sample size until the long side fits within 1600. For a 4000x3000 image
            // it tries 4000, then 2000, then 1000, and stops at inSampleSize 4.
            while (max(options.outWidth, options.outHeight) / decodeOptions.inSampleSize > 1600) {
                decodeOptions.inSampleSize *= 2
            }

            // A second stream is opened because the bounds pass used up the first one. The result
            // is null if the stream cannot be opened or the image cannot be decoded.
            val bmp =
                context.contentResolver
                    .openInputStream(uri)
                    ?.use { BitmapFactory.decodeStream(it, null, decodeOptions) }

            if (bmp == null) {
                null
            } else {
                try {
                    // Holds one ARGB int per pixel; for example, a 1000x750 bitmap gives 750000
                    // entries for RGBLuminanceSource.
                    val pixels = IntArray(bmp.width * bmp.height)
                    bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
                    (PairingQrDecoder.scan(RGBLuminanceSource(bmp.width, bmp.height, pixels)) as? PairingQrDecoder.Result.PairingCode)?.text
                } finally {
                    // Recycled in finally so the bitmap is freed even when scanning throws.
                    bmp.recycle()
                }
            }
        }.getOrNull()
}
