package com.melrorio.xime.clipboard

/** How tall image cards are drawn on the board; [key] is the value stored under "image_height". */
enum class ClipboardImageHeight(val key: String, val label: String) {
    LOW("low", "矮"),
    RATIO("ratio", "按比例"),
    FULL("full", "完整");

    companion object {
        fun fromKey(key: String?): ClipboardImageHeight = entries.firstOrNull { it.key == key } ?: LOW
    }
}
