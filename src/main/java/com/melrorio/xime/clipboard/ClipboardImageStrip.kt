/*
 * Holds images split into before, main and after lists; ordered builds a new concatenated list on
 * each read.
 */
package com.melrorio.xime.clipboard

data class ClipboardImageStrip(
    val before: List<ClipboardImage>,
    val images: List<ClipboardImage>,
    val after: List<ClipboardImage>
) {
    // 按 before + images + after 顺序展开
    val ordered: List<ClipboardImage>
        get() = before + images + after
}
