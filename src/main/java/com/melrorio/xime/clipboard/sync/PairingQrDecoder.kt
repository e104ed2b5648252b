/*
 * Decodes a QR code from a luminance image and sorts it into a valid pairing code, a malformed
 * one, or an unrelated code. The first of up to four decoder setups that reads anything decides
 * the result.
 */
package com.melrorio.xime.clipboard.sync

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** 使用 ZXing 从图像中识别配对二维码，依次尝试原图/反色与两种二值化方式。 */
internal object PairingQrDecoder {
    /** The scheme and host a pairing code starts with. */
    const val PAIRING_URI = "cyime://pair"

    /**
     * PairingCode carries the raw text. When nothing decodes at all, scan returns null instead.
     */
    sealed interface Result {
        data class PairingCode(val text: String) : Result
        data object InvalidPairingCode : Result
        data object OtherCode : Result
    }

    val PULL_INTERVAL_CHOICES_S = intArrayOf(5, 10, 30, 60)

    fun scan(source: LuminanceSource): Result? {
        val reader = QRCodeReader()
        val hints = mapOf(DecodeHintType.TRY_HARDER to true)

        // Order of attempts: original with hybrid, original with global histogram, inverted with
        // hybrid, inverted with global histogram.
        for (inverted in listOf(false, true)) {
            for (hybrid in listOf(true, false)) {
                val input = if (inverted) source.invert() else source
                val binarizer = if (hybrid) {
                    HybridBinarizer(input)
                } else {
                    GlobalHistogramBinarizer(input)
                }
                val text = try {
                    reader.decode(BinaryBitmap(binarizer), hints).text
                } catch (e: ReaderException) {
                    continue
                }

                // Any other decoded code ends the scan at once, without trying the remaining
                // setups.
                if (!text.startsWith(PAIRING_URI)) return Result.OtherCode
                // An exception from offer marks the code invalid. Its return value is dropped, and
                // only the text is kept.
                return runCatching { WindowsPairingProtocol.offer(text) }
                    .fold(
                        onSuccess = { Result.PairingCode(text) },
                        onFailure = { Result.InvalidPairingCode }
                    )
            }
        }
        return null
    }
}
