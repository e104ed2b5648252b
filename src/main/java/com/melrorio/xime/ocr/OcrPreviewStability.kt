package com.melrorio.xime.ocr

class OcrPreviewStability {
    private var previous: String? = null

    /**
     * Returns text only when two consecutive non-empty trimmed values match, otherwise an empty
     * string.
     */
    fun update(value: String): String {
        val text = value.trim()
        val ready = text.isNotEmpty() && text == previous
        previous = text
        return if (ready) text else ""
    }
}
