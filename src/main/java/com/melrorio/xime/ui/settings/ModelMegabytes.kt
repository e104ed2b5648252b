package com.melrorio.xime.ui.settings

/** A model size in whole MB, as the settings home and the OCR model prompt show it. */
fun formatModelMegabytes(bytes: Long): String {
    // Adding half a mebibyte before dividing rounds to the nearest whole MB instead of down:
    // 1,572,864 bytes gives (1,572,864 + 524,288) / 1,048,576 = 2, and anything under 524,288
    // bytes shows as 0 MB.
    val mb = (bytes + 512L * 1024L) / (1024L * 1024L)
    return "$mb MB"
}
