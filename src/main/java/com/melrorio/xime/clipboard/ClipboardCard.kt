package com.melrorio.xime.clipboard

/** One card on the clipboard board: a text record or an image. [key] is unique across both kinds. */
sealed interface ClipboardCard {
    val key: String
    val timestamp: Long

    data class Text(val item: ClipboardItem) : ClipboardCard {
        override val key get() = "text:${item.id}"
        override val timestamp get() = item.timestamp
    }

    data class Image(val item: ClipboardImage) : ClipboardCard {
        override val key get() = "image:${item.uri}"
        override val timestamp get() = item.timestamp
    }
}
